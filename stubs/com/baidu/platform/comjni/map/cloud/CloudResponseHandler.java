// Stand-in for the Baidu cloud search SDK's CloudResponseHandler (not served here): hands a cloud
// reply's body, with the type of the request it answers, to CloudCenterImpl on the main thread.
// A failed request has no body and is logged.
package com.baidu.platform.comjni.map.cloud;

import android.util.Log;

import com.baidu.mapapi.http.HttpClient;

public class CloudResponseHandler extends HttpClient.ProtoResultCallback {

    private final CloudCenterImpl center;
    private final int requestType;

    public CloudResponseHandler(CloudCenterImpl center, int requestType) {
        this.center = center;
        this.requestType = requestType;
    }

    @Override
    public void onSuccess(final String result) {
        if (center.isMainThread()) {
            center.parseResponse(result, requestType);
            return;
        }
        center.handler.post(new Runnable() {
            @Override
            public void run() {
                center.parseResponse(result, requestType);
            }
        });
    }

    @Override
    public void onFailed(String reason) {
        Log.e("CloudResponseHandler", "cloud request failed: " + reason);
    }
}
