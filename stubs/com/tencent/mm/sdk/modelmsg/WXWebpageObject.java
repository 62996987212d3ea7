// Stand-in for the old WeChat SDK's WXWebpageObject (not served here): a shared web page.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {

    public String webpageUrl;
}
