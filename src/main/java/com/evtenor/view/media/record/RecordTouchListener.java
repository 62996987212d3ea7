/*
 * Turns press-and-hold on a view into a voice recording shown in a floating dialog. On press it
 * starts AudioRecorderManager, vibrates, shows the dialog and starts a thread that polls the
 * microphone level every 200 ms to swap the dialog's microphone frame. While the finger moves, its
 * screen position against ivRecordingView switches the dialog between recording and cancel states;
 * on lift inside the view the recording is stopped and, if at least one second long, handed to
 * RecordResultCallBack, while outside it is cancelled and the file deleted. The listener also
 * receives the recorder's own callbacks, which filter short recordings and report the time limit.
 */
package com.evtenor.view.media.record;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtenor.activity.R;
import com.evtenor.utils.AppInfoUtil;
import com.evtenor.utils.GlobalVar;
import com.evtenor.utils.T;
import com.evtenor.view.media.LinxunCoreUiHelper;

/**
 * 录音
 */
public class RecordTouchListener implements View.OnTouchListener, AudioRecorderManager.AudioRecorderStatusListener {

    /**
     * Recreated on each press by getDialog, which also rebinds the four view fields above;
     * ACTION_MOVE relies on them, so it needs a preceding ACTION_DOWN.
     */
    private Dialog recordDialog = null;
    private AudioRecorderManager mAudioRecorderManager;
    private ImageView mImageRecord;//话筒显示录音声音大小
    private ImageView mImageCancle;
    private LinearLayout mLinRecord;
    private TextView mTextRemind;//按住取消键的界面
    private Context context;
    private OnRecordCallback recordCallBack;//判断手指离开view的监听
    private RecordResultCallBack resultCallBack;//录音成功的监听
    /**
     * Eight microphone frames indexed by the volume level 0 to 7 that setDialogImage sends.
     */
    private static int[] res = {R.drawable.record_animate_01, R.drawable.record_animate_02,
            R.drawable.record_animate_03, R.drawable.record_animate_04,
            R.drawable.record_animate_05, R.drawable.record_animate_06,
            R.drawable.record_animate_07, R.drawable.record_animate_08};
    /**
     * Hold-to-record target; its on-screen bounds decide between stop and cancel.
     */
    private View ivRecordingView;
    private ObtainDecibelThread recordThread;

    public RecordTouchListener(Context context, View ivRecordingView, OnRecordCallback recordCallBack,
                               RecordResultCallBack resultCallBack) {
        this.context = context;
        this.recordCallBack = recordCallBack;
        this.resultCallBack = resultCallBack;
        this.ivRecordingView = ivRecordingView;
        mAudioRecorderManager = new AudioRecorderManager(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Raw coordinates are screen-based, matching getLocationOnScreen in isInsideRecordView.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mAudioRecorderManager.startRecorder();
                AppInfoUtil.vibrate(100);
                recordDialog = getDialog();
                recordThread = new ObtainDecibelThread();
                recordThread.start();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isInsideRecordView(x, y)) {
                    mTextRemind.setBackgroundColor(0x00FF0000);
                    mImageCancle.setVisibility(View.GONE);
                    mLinRecord.setVisibility(View.VISIBLE);
                    mTextRemind.setText(context.getResources().getString(R.string.record_press_to_move_tv));
                    recordDialog.show();
                    recordCallBack.onShowCancelStateChanged(false);
                } else {
                    mTextRemind.setText(context.getResources().getString(R.string.record_press_to_cancle_tv));
                    mTextRemind.setBackgroundColor(0x3fFF0000);
                    mLinRecord.setVisibility(View.GONE);
                    mImageCancle.setVisibility(View.VISIBLE);
                    recordCallBack.onShowCancelStateChanged(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isInsideRecordView(x, y)) {
                    // Stop reports through onStopRecorder; cancel deletes the file and calls
                    // onCancelRecorder.
                    mAudioRecorderManager.stopRecorder();
                } else {
                    mAudioRecorderManager.cancelRecorder();
                }
                dismissDialog();
                // Ends frame updates; the thread may still finish one sleep before it sees the
                // flag.
                if (recordThread != null) {
                    recordThread.exit();
                    recordThread = null;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                dismissDialog();
                mAudioRecorderManager.cancelRecorder();
                if (recordThread != null) {
                    recordThread.exit();
                    recordThread = null;
                }
                break;
        }
        // Returning false leaves the event to the view itself; Android only delivers MOVE and UP
        // here if that view consumes the DOWN.
        return false;
    }

    public boolean isInsideRecordView(int x, int y) {
        int[] location = new int[2];
        ivRecordingView.getLocationOnScreen(location);
        int left  = location[0];
        int top   = location[1];
        // Edges are inclusive. Example: a view at (100, 500) sized 200 by 80 accepts x from 100 to
        // 300 and y from 500 to 580.
        return x <= ivRecordingView.getWidth() + left && x >= left && y <= ivRecordingView.getHeight() + top && y >= top;
    }

    private Dialog getDialog() {
        Dialog dialog = new Dialog(context, R.style.like_toast_dialog_style);
        LayoutInflater inflater = LayoutInflater.from(context);
        View mView = inflater.inflate(R.layout.record_dialog, null);
        mImageRecord = (ImageView) mView.findViewById(R.id.record_img_mic);
        mImageCancle = (ImageView) mView.findViewById(R.id.record_img_cancle);
        mLinRecord = (LinearLayout) mView.findViewById(R.id.record_mic_lin);
        mTextRemind = (TextView) mView.findViewById(R.id.record_tv_reminder);
        mImageRecord.setImageResource(R.drawable.record_animate_01);
        // Full-size layout params so the inflated layout fills the dialog window.
        dialog.setContentView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.show();
        return dialog;
    }

    private void dismissDialog() {
        if (recordDialog != null) {
            recordDialog.dismiss();
        }
    }

    private void setDialogImage(int value) {
        // Example: an amplitude of 4000 lies between 3200 and 5000 and sends level 2, which shows
        // record_animate_03.
        if (value < 800) {
            volumeHandler.sendEmptyMessage(0);
        } else if (value > 800 && value < 3200) {
            volumeHandler.sendEmptyMessage(1);
        } else if (value > 3200 && value < 5000) {
            volumeHandler.sendEmptyMessage(2);
        } else if (value > 5000 && value < 7000) {
            volumeHandler.sendEmptyMessage(3);
        } else if (value > 7000 && value < 10000) {
            volumeHandler.sendEmptyMessage(4);
        } else if (value > 10000 && value < 17000) {
            volumeHandler.sendEmptyMessage(5);
        } else if (value > 17000 && value < 24000) {
            volumeHandler.sendEmptyMessage(6);
        } else if (value > 24000) {
            volumeHandler.sendEmptyMessage(7);
        }
    }

    /**
     * Called from ObtainDecibelThread; the Handler belongs to the looper of the thread that built
     * this listener, so the ImageView is changed there and not on the polling thread. msg.what is
     * the index into res.
     */
    Handler volumeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mImageRecord.setImageResource(res[msg.what]);
        }
    };

    @Override
    public void onStartRecord() {
        // Runs from startRecorder ahead of prepare, before any audio is captured.
        if (LinxunCoreUiHelper.getmProximitySensorManager() != null) {
            LinxunCoreUiHelper.getmProximitySensorManager().disable(true);
        }
        LinxunCoreUiHelper.stopRecord();
        GlobalVar.canRecordPlay = false;
    }

    @Override
    public void onRecording(long currentTime) {
        Log.e("secondTime", currentTime + "");
    }

    @Override
    public void onRecorderTimeOut(String audioPath, long time) {
        // The recorder is already released and no result is sent here; the path and 60 s still
        // reach resultCallBack when the finger is lifted inside the view, since stopRecorder
        // reports the kept path and count.
        AppInfoUtil.vibrate(100);
        T.showShort(context, "最长录音60秒");
    }

    @Override
    public void onCancelRecorder() {
        // Clears the cancel state the caller may still show after a lift outside the view.
        recordCallBack.onShowCancelStateChanged(false);
    }

    @Override
    public void onStopRecorder(String audioPath, long time) {
        Log.e("secondTime", time + "");
        // Zero means the finger lifted before the first one-second tick; the file stays on disk
        // and no result is delivered.
        if (time < 1) {
            T.showShort(context, "录音时间太短！");
            return;
        }
        resultCallBack.recordResult(audioPath, time);
    }

    private class ObtainDecibelThread extends Thread {
        /**
         * Volatile so exit, called from the touch thread, is seen by this loop.
         */
        private volatile boolean running = true;

        public void exit() {
            running = false;
        }

        @Override
        public void run() {
            while (running) {
                // An interrupt only ends the current sleep; the loop goes on until running is
                // false.
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Rechecked after the sleep so no frame update is sent once exit was called during
                // the sleep.
                if (!running) {
                    break;
                }
                int volume = mAudioRecorderManager.getMaxAmplitude();
                // Zero is skipped, which covers no recorder and failed reads, so the last frame
                // stays shown.
                if (volume != 0)
                    setDialogImage(volume);
            }
        }
    }
}
