// Stand-in for the Baidu cloud search SDK's CloudResponseHandler (not served here): hands a cloud
// reply's body to CloudCenterImpl on the main thread. A failed request has no body and is logged.
package com.baidu.platform.comjni.map.cloud;

import android.util.Log;

import com.baidu.mapapi.http.HttpClient;

public class CloudResponseHandler extends HttpClient.ProtoResultCallback {

    private final CloudCenterImpl center;

    public CloudResponseHandler(CloudCenterImpl center) {
        this.center = center;
    }

    @Override
    public void onSuccess(final String result) {
        if (center.isMainThread()) {
            center.parseResponse(result);
            return;
        }
        center.handler.post(new Runnable() {
            @Override
            public void run() {
                center.parseResponse(result);
            }
        });
    }

    @Override
    public void onFailed(String reason) {
        Log.e("CloudResponseHandler", "cloud request failed: " + reason);
    }
}
