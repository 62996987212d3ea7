/*
 * Records microphone audio into an AMR narrowband file and tracks its length in whole seconds.
 * startRecorder builds a MediaRecorder when none exists, prepares and starts it, then begins a
 * once-a-second timer that counts up and reports each tick to the AudioRecorderStatusListener.
 * stopRecorder and cancelRecorder both go through releaseRecorder, which drops the pending tick
 * and the recorder; stop then reports the file path and seconds, while cancel deletes the file.
 * When the count reaches MAX_AUDIO_TIME the timer releases the recorder itself and reports a
 * timeout.
 */
package com.evtenor.view.media.record;

import android.media.MediaRecorder;
import android.util.Log;

import com.evtenor.HFApplication;
import com.evtenor.utils.IOUtils;

/**
 * 录音器,集成MediaRecorder 完成录音的操作
 */
public class AudioRecorderManager implements MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener {
    /**
     * 录音时间，单位s
     */
    private static long MAX_AUDIO_TIME = 60;
    /**
     * Null whenever no recording is open; releaseRecorder sets it back to null so the next
     * startRecorder rebuilds and reconfigures it.
     */
    private MediaRecorder mMediaRecorder = null;
    /** 录音器状态监听 */
    private AudioRecorderStatusListener mRecordStatusListener;
    /**
     * Counts timer ticks, so it holds whole seconds: a press released after 2.7 s reports 2.
     */
    private long mCurrrentAudioTime = 0; // 录音的时长

    /**
     * Keeps the last path after release, so stop, cancel and timeout all refer to the file chosen
     * by the most recent initRecorder.
     */
    private String mAudioPath = "";

    public AudioRecorderManager(AudioRecorderStatusListener recordlistener) {
        this.mRecordStatusListener = recordlistener;
    }
    private void initRecorder() {
        try {
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // Bit rate in bits per second and sampling rate in Hz for the AMR_NB encoder.
            mMediaRecorder.setAudioEncodingBitRate(6000);
            mMediaRecorder.setAudioSamplingRate(8000);
            mAudioPath = IOUtils.getAudioRecordFilePath();

            mMediaRecorder.setOutputFile(mAudioPath);
            mCurrrentAudioTime = 0;// 初始化重新重录音计算

        } catch (RuntimeException e) {
            Log.e("AudioRecorderManager", "木有权限啊。。。。。。。。。。。。。。。");
        }
    }
    public void startRecorder() {
        // The listener hears onStartRecord before the recorder is prepared, so it is told even
        // when prepare or start then fails.
        if (mRecordStatusListener != null) {
            mRecordStatusListener.onStartRecord();
        }
        if (null == mMediaRecorder) {
            initRecorder();
        }
        try {
            // If initRecorder threw, the recorder is null or only partly configured; the exception
            // that follows here is caught below and the recorder released.
            mMediaRecorder.prepare();// 解析参数设值
            mMediaRecorder.start();
            mMediaRecorder.setOnErrorListener(this);
            mMediaRecorder.setOnInfoListener(this);
            // The first tick runs one second after start; each tick then schedules the next.
            startTimer();
        } catch (Exception e) {
            e.printStackTrace();
            releaseRecorder();
            mCurrrentAudioTime = 0;
        }
    }
    public void stopRecorder() {
        // Released before notifying, so the file is finished when the listener receives its path.
        releaseRecorder();
        if (mRecordStatusListener != null) {
            mRecordStatusListener.onStopRecorder(mAudioPath, mCurrrentAudioTime);
        }
    }
    public void releaseRecorder() {
        // The pending tick is removed first so no tick runs against a released recorder.
        HFApplication.getInstance().removeOnUiThreadRunable(mRecorderTimer);
        if (mMediaRecorder != null) {
            try {
                // stop() throws when no audio data has been received yet; reset and release
                // still run and the reference is dropped so the next start rebuilds.
                mMediaRecorder.stop();// 关掉了
            } catch (Exception e) {
            }
            mMediaRecorder.reset(); // 重置
            mMediaRecorder.release(); // 释放
            mMediaRecorder = null;
        }
    }
    public void cancelRecorder() {
        releaseRecorder();
        // The file is deleted only after release, once the recorder no longer writes to it.
        IOUtils.deleteFile(mAudioPath);
        if (mRecordStatusListener != null) {
            mRecordStatusListener.onCancelRecorder();
        }
    }
    /**
     * 获取声音的幅度
     */
    public int getMaxAmplitude() {
        try {
            if (mMediaRecorder != null) {
                // MediaRecorder returns the peak since the previous call, so each poll sees a
                // fresh peak; 0 also comes back when there is no recorder or the call throws.
                return mMediaRecorder.getMaxAmplitude();
            }
        } catch (Exception e) {
        }
        return 0;
    }
    private Runnable mRecorderTimer = new Runnable() {
        @Override
        public void run() {
            mCurrrentAudioTime++;
            if (mRecordStatusListener != null) {
                // Example with MAX_AUDIO_TIME 60: ticks 1 to 59 report and reschedule; tick 60
                // releases, reports 60 and signals the timeout, and no further tick is scheduled.
                if( mCurrrentAudioTime == MAX_AUDIO_TIME){
                    releaseRecorder();
                    mRecordStatusListener.onRecording(mCurrrentAudioTime);
                    mRecordStatusListener.onRecorderTimeOut(mAudioPath, mCurrrentAudioTime);
                }else{
                    mRecordStatusListener.onRecording(mCurrrentAudioTime);
                    startTimer();
                }
            }
        }
    };
    private void startTimer() {
        // Posts a single tick through HFApplication after 1000 ms.
        HFApplication.getInstance().runOnUiThreadDelay(mRecorderTimer, 1000);
    }
    public static interface AudioRecorderStatusListener {
        public void onStartRecord();
        public void onRecording(long currentTime);
        /** 时间到了 */
        public void onRecorderTimeOut(String audioPath, long time);
        /** 手动取消录音 */
        public void onCancelRecorder();
        /** 停止录音 */
        public void onStopRecorder(String audioPath, long time);
    }
    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
    }
    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
    }
}
