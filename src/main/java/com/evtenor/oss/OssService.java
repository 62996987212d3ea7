package com.evtenor.oss;

import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

/**
 * 通过阿里云 OSS 上传文件到一个 bucket, 上传成功后把结果交给 picResultCallback
 */
public class OssService {
    private static final String TAG = "OssService";

    private OSS oss;
    private String bucket;
    private picResultCallback callback;

    /**
     * 上传成功的回调
     */
    public interface picResultCallback {
        void getPicData(PutObjectResult objectKey, String name);
    }

    public OssService(OSS oss, String bucket, picResultCallback callback) {
        this.oss = oss;
        this.bucket = bucket;
        this.callback = callback;
    }

    /**
     * 异步上传本地文件
     *
     * @param object    OSS 上的对象名
     * @param localFile 本地文件路径
     */
    public void asyncPutImage(final String object, String localFile) {
        PutObjectRequest put = new PutObjectRequest(bucket, object, localFile);
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                callback.getPicData(result, object);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                if (clientException != null) {
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    Log.e(TAG, "ErrorCode=" + serviceException.getErrorCode() + " RawMessage=" + serviceException.getRawMessage());
                }
            }
        });
    }
}
