// Stand-in for the old WeChat SDK's SendAuth (not served here): the WeChat sign-in request and its
// answer carrying the authorisation code.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        public String code;

        @Override
        public int getType() {
            // Sign-in answers report type 1.
            return 1;
        }
    }
}
