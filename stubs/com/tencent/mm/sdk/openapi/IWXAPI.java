// Stand-in for the old WeChat SDK's IWXAPI (not served here): the app's handle on WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** Returns whether the request reached WeChat. */
    boolean sendReq(BaseReq req);

    /** Returns whether the intent carried something from WeChat for the handler. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
