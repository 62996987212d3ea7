/*
 * Shows a web page whose URL comes from the intent extra "dataUrl" in a WebView, with a loading
 * dialog for the first page and a slow-loading toast. onCreateView finds the WebView through
 * initViews, and onActivityCreated then calls initData to configure it and load the URL. Every
 * page start replaces a one-shot Timer whose task posts MSG_PAGE_TIMEOUT to mHandler; the handler
 * shows a toast only if the page is still below 100 percent. onPageFinished cancels that timer and
 * dismisses the dialog. Link clicks are first offered to Alipay's PayTask, and onDestroy tears
 * down the WebView.
 */
package com.evtenor.activity.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.PayTask;
import com.evtenor.HFApplication;
import com.evtenor.HFBaseFragment;
import com.evtenor.activity.R;
import com.evtenor.event.Event;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.utils.T;
import com.evtenor.view.CustomProgressDialog;

import java.util.Timer;
import java.util.TimerTask;

public class HomeClassDataFragment extends HFBaseFragment implements EventUpdateListener {

    private String TAG = getClass().getSimpleName();

    private WebView mDataWb;
    private String dataUrl;

    //link超时
    private Timer timer;
    /**
     * 6 × 10 × 1000 = 60000 ms, so the slow-loading toast appears after 60 seconds.
     */
    private long timeout = 6*10*1000;
    /**
     * Stays true until progress first reaches 100; while true, each page start hides the WebView
     * and shows the loading dialog.
     */
    private boolean isFirst=true;

    private CustomProgressDialog mProgressDialog;

    int MSG_PAGE_TIMEOUT = 1;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so
     * timeout messages sent from the Timer thread are handled there, where the toast can be shown.
     */
    Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_PAGE_TIMEOUT) {
                if (mDataWb != null) {
                    // By the time the timeout fires, progress below 100 means the page is still
                    // loading. A destroyed view is null and skipped.
                    if (mDataWb.getProgress() < 100 ) {
                        Log.e(TAG, "链接超时");
                        T.showShort(getActivity(), getString(R.string.slow_loading));
                    }
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_class_data, null);
        initViews(view);
        return view;
    }

    @Override
    public void initData() {
        dataUrl =getActivity().getIntent().getStringExtra("dataUrl");


        WebSettings ws = mDataWb.getSettings();
        ws.setBuiltInZoomControls(true);
        ws.setSupportMultipleWindows(true);
        ws.setJavaScriptEnabled(true);
        ws.setAllowFileAccess(true);
        ws.setSavePassword(false);
        ws.setDomStorageEnabled(true);
        ws.setDatabaseEnabled(true);
        ws.setDatabasePath(HFApplication.getContext().getCacheDir().getAbsolutePath());
        ws.setBlockNetworkImage(false);
        ws.setBlockNetworkLoads(false);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);

        int currentSize = ws.getMinimumFontSize();
        // Raises the minimum font size 8 points above whatever the WebView reports as its current
        // minimum.
        ws.setMinimumFontSize(currentSize + 8);//更改字体大小
        ws.setTextSize(WebSettings.TextSize.NORMAL);

        mDataWb.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if(newProgress>=100&&isFirst) {
                    isFirst=false;
                    mDataWb.setVisibility(View.VISIBLE);
                }
            }
        });

        mDataWb.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // PayTask returns an empty result for URLs it does not recognise as Alipay H5
                // payment URLs; only those are loaded here, and returning true stops the WebView
                // from loading any URL itself.
                PayTask alipay = new PayTask(getActivity());
                String aliPayUrl = alipay.fetchOrderInfoFromH5PayUrl(url);
                if (TextUtils.isEmpty(aliPayUrl)) {
                    // 非 alipay scheme
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                T.showShort(getActivity(), R.string.login_can_not);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.e(TAG,"开始链接");
                if(isFirst){
                    mDataWb.setVisibility(View.GONE);
                    showLoadingProgressDialog();
                }

                // Cancels the previous page's timer so only the newest page start can produce a
                // timeout message.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                // Captured so the task cancels and purges its own timer even after a later page
                // start has replaced the timer field.
                final Timer pageTimer = timer;
                TimerTask task = new TimerTask() {
                    public void run() {
                        Message message = new Message();
                        message.what = MSG_PAGE_TIMEOUT;
                        mHandler.sendMessage(message);
                        pageTimer.cancel();
                        pageTimer.purge();
                    }
                };
                timer.schedule(task, timeout);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Any exception while stopping the timer or dismissing the dialog is turned into
                // the error toast instead of propagating out of the callback.
                try {
                    timer.cancel();
                    timer.purge();
                    dismissProgressDialog();
                } catch (Exception e) {
                    T.showShort(getActivity(), R.string.login_can_not);
                }
            }

        });


        mDataWb.setVerticalScrollbarOverlay(true);

        mDataWb.loadUrl(dataUrl);
    }

    @Override
    public void initViews(View view) {
        mDataWb = (WebView) view.findViewById(R.id.micro_class_data_webview);

    }

    public void showLoadingProgressDialog() {
        T.showShort(getActivity(), getString(R.string.under_loading));
        if (mProgressDialog == null) {
            mProgressDialog = CustomProgressDialog.createDialog(getActivity());
        }
        mProgressDialog.show();
    }

    public void dismissProgressDialog() {
        // Dismissal is skipped while the activity is finishing.
        if (mProgressDialog != null && !getActivity().isFinishing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }
    @Override
    public void update(Event event) {
        event.getId();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mDataWb is nulled after destroy so a pending timeout message finds null and shows
        // nothing; any Throwable from destroy is swallowed so teardown still completes.
        if (mDataWb != null) {
            mDataWb.removeAllViews();
            try {
                mDataWb.destroy();
            } catch (Throwable ex) {

            }
            mDataWb = null;
        }
    }
}
