// Stand-in for the old WeChat SDK's BaseReq (not served here): a request sent to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;
}
