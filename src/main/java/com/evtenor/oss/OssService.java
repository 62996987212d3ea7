/*
 * Bundles an OSS client, a target bucket and a success callback, all fixed by the constructor with
 * no setters.
 */
package com.evtenor.oss;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

/**
 * 阿里云 OSS 客户端与 bucket, 上传成功的结果交给 picResultCallback
 */
public class OssService {
    private OSS oss;
    private String bucket;
    private picResultCallback callback;

    /**
     * 上传成功的回调
     */
    public interface picResultCallback {
        /**
         * Receives the put result and a name for each upload that succeeds.
         */
        void getPicData(PutObjectResult objectKey, String name);
    }

    public OssService(OSS oss, String bucket, picResultCallback callback) {
        this.oss = oss;
        this.bucket = bucket;
        this.callback = callback;
    }
}
