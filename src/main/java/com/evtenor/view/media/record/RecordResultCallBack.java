package com.evtenor.view.media.record;

/**
 * 录音成功的回调
 */
public interface RecordResultCallBack {
    /**
     * @param path 录音文件路径
     * @param time 录音时长(秒)
     */
    void recordResult(String path, long time);
}
