// Stand-in for the Baidu map SDK's HttpClient (not served here). No Baidu key is held, so there is
// no auth token: cloud requests end at once on their no-token path.
package com.baidu.mapapi.http;

import android.net.Uri;
import android.os.Build;

public class HttpClient {

    /** Receives the body of a reply, or why there is none. */
    public static abstract class ProtoResultCallback {

        public abstract void onSuccess(String result);

        public abstract void onFailed(String reason);
    }

    public static String getAuthToken() {
        return null;
    }

    /** The device details appended to each request, as "&name=value" pairs. */
    public static String getPhoneInfo() {
        return "&os=android&sv=" + Uri.encode(Build.VERSION.RELEASE) + "&mb=" + Uri.encode(Build.MODEL);
    }
}
