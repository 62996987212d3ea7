/*
 * Shows a message page in a com.tencent.smtt WebView. initView reads the title and URL from the
 * intent only when Client reports a connection, and then also shows the loading dialog. It then
 * enables JavaScript and zoom and loads url, which stays "" when not connected or when no URL was
 * given. Each page start arms a 60-second Timer that posts MSG_PAGE_TIMEOUT to mHandler, which
 * hints at slow loading if the page is still incomplete. onPageFinished cancels that timer and
 * closes the dialog, and onDestroy stops the timer, drops any queued message and destroys the
 * WebView.
 */
package com.evtenor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.evtenor.HFBaseActivity;
import com.evtenor.R;
import com.evtenor.netty.client.Client;
import com.evtenor.utils.T;
import com.evtenor.view.CustomProgressDialog;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 展示消息
 *
 */
public class NotifyActivity extends HFBaseActivity {

    public static final String TITLE = "title";
    public static final String DESCRIPTION_URI = "uri";
    private WebView mDescription;
    private Activity mContext = this;
    private String TAG = getClass().getSimpleName();
    private CustomProgressDialog mProgressDialog;
    private Timer timer;
    /**
     * Delay in milliseconds (60 seconds) before the slow-loading hint.
     */
    private long timeout = 60000L;
    private String sysMsgName,msgUrl;
    private String url = "";

    @Override
    public int layoutResID() {
        return R.layout.description_activity;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void initView() {
        mDescription = (WebView) findViewById(R.id.description);
        //判断是否已连接
        if (Client.getInstance().isConnection()) {
            // 显示进度框
            showLoadingProgressDialog();
            Intent intent = getIntent();
            if (intent != null) {
                sysMsgName = intent.getStringExtra("sysMsgName");
                msgUrl = intent.getStringExtra("sysMsgUrl");
            }
            if (!TextUtils.isEmpty(sysMsgName)) {
                setTitleText(sysMsgName);
            }
            if (!TextUtils.isEmpty(msgUrl)){
                url = msgUrl;
                Log.e(TAG, "服务频道Url" + url);
            }
        } else {
            T.showShort(mContext, R.string.login_can_not);
        }
        WebSettings settings = mDescription.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        mDescription.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same WebView; returning true means the load is
                // handled here rather than by the default handling.
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.e(TAG,"开始链接");
                // 超时后提示加载缓慢
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                // The task cancels the timer it belongs to even if the field has since been
                // replaced by a newer one.
                final Timer current = timer;
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = MSG_PAGE_TIMEOUT;
                        // The TimerTask runs on the timer's own thread, so the message hands the
                        // check over to mHandler, which was created with the activity.
                        mHandler.sendMessage(msg);
                        current.cancel();
                        current.purge();
                    }
                };
                timer.schedule(task, timeout);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                // Any exception here, including a null timer, goes to the catch, which shows the
                // login_can_not toast and leaves the dialog showing.
                try {
                    timer.cancel();
                    timer.purge();
                    dismissProgressDialog();
                } catch (Exception e) {
                    T.showShort(mContext, R.string.login_can_not);
                }

            }
        });

        // Loads "" when the client is not connected or the intent gave no URL.
        mDescription.loadUrl(url);
    }

    /** 显示数据加载进度对话框 */
    public void showLoadingProgressDialog(){
        // A toast is shown in addition to the dialog; the dialog is created once and reused on
        // later calls.
        T.showShort(mContext, getString(R.string.under_loading));
        if (mProgressDialog == null) {
            mProgressDialog = CustomProgressDialog.createDialog(mContext);
        }
        mProgressDialog.show();
    }

    /** 取消数据加载进度对话框 */
    public void dismissProgressDialog(){
        // Skips the dismiss once the activity is finishing.
        if (mProgressDialog != null && !mContext.isFinishing()) {
            mProgressDialog.dismiss();
        }}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any pending timer and timeout message, then releases the WebView.
        if (timer != null) {
            timer.cancel();
        }
        mHandler.removeMessages(MSG_PAGE_TIMEOUT);
        mDescription.destroy(); }

    /**
     * Message code shared by the timer task and mHandler.
     */
    int MSG_PAGE_TIMEOUT = 1;
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
           if (msg.what == MSG_PAGE_TIMEOUT) {
                // A timeout message queued just before the page finished finds progress at 100, so
                // no hint is shown.
                if (mDescription.getProgress() < 100) {
                    Log.e(TAG,"链接超时");
                    T.showShort(mContext, getString(R.string.slow_loading));
                }
           }
        }
    };

}
