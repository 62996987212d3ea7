// Stand-in for the Xiaomi push SDK's MiPushClient (not served here). There is no push service to
// reach, so registering only logs that it stays local; no token is issued.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
        if (Logger.logger != null) {
            Logger.logger.log("registerPush " + appId + ": no push service, not registered");
        }
    }
}
