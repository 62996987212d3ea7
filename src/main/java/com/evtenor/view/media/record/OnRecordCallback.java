package com.evtenor.view.media.record;

/**
 * 录音界面的回调：开始、结束录音，以及手指移出按钮时是否显示取消状态
 */
public interface OnRecordCallback {
    void onStartRecord();

    void onStopRecord();

    /**
     * true while the finger is outside the record view, so lifting it there cancels the recording.
     */
    void onShowCancelStateChanged(boolean showCancel);
}
