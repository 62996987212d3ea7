/*
 * Shows one album template as a web page and lets the user go on to book it. `initView` wires the
 * views and the reserve button, and `initData` configures the WebView, reads the album extras from
 * the launching intent and loads the album URL. The WebView clients then drive the loading state.
 * A per-page `Timer` posts to `mHandler` when a load runs too long, and the first load is hidden
 * behind a progress dialog until it reaches 100%. Links are routed to the pay SDK, to this WebView
 * or to the system. The page talks back through `JavaScriptInterface`, which changes the title,
 * the right-hand button and its callback.
 */
package com.evtenor.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.res.ResManager;
import com.evtenor.utils.res.ResUrlType;
import com.evtenor.view.CustomProgressDialog;

import java.util.Timer;
import java.util.TimerTask;

public class AlbumDetailActivity extends HFBaseActivity implements
        EventUpdateListener {
    /**
     * Log tag; `getClass()` on the outer instance gives this activity's simple name.
     */
    private String TAG = AlbumDetailActivity.this.getClass().getSimpleName();
    private ImageView backImage;
    private LinearLayout mRightText;
    private WebView mShopWb;
    private LinearLayout shopLoadingLayout;
    private LinearLayout loadingFailLayout;
    private TextView loadingFailtv;
    private Timer timer;
    /**
     * True until the first page reaches 100% progress; only then is the WebView hidden on page
     * start and the loading dialog shown.
     */
    private boolean isFirst = true;
    /**
     * Page-load watchdog in milliseconds: 60000 ms is 60 seconds per page start.
     */
    private long timeout = 60000;

    private ImageView rightTi;

    /**
     * Base URL of the album detail page; `initData` appends the album id, and its host decides
     * which links stay in this WebView.
     */
    private String albumUrl = ResManager
            .getAlbumDetailUrl(ResUrlType.SHOP_GET_URL);

    int MSG_PAGE_TIMEOUT = 1;
    /**
     * Runs on the thread that created the activity. A timeout message only warns the user if the
     * page is still below 100% progress; it does not stop the load.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == MSG_PAGE_TIMEOUT) {
                if (mShopWb != null && mShopWb.getProgress() < 100) {
                    Log.e(TAG, "链接超时");
                    T.showShort(AlbumDetailActivity.this,
                            getString(R.string.slow_loading));
                }
            }

        };
    };

    private Button reserveBtn;
    private int albumId;
    private int schoolId;
    private String schoolName;
    private int albumPrice;

    private CustomProgressDialog mProgressDialog;
    private int fromPhotoService;
    private String albumName;

    @Override
    public int layoutResID() {
        return R.layout.activity_album_detail;
    }

    @Override
    public void initView() {
        // Paired with `setCanExit(true)` in `onDestroy`, so the flag holds only while this screen
        // exists.
        MyUserUtil.setCanExit(false);
        setTitleText(getResString(R.string.album_temp_detail));
        shopLoadingLayout = (LinearLayout) findViewById(R.id.shop_loading_ll);
        loadingFailLayout = (LinearLayout) findViewById(R.id.ll_load_fail);
        loadingFailLayout.setVisibility(View.GONE);
        loadingFailtv = (TextView) findViewById(R.id.tv_load_fail);
        loadingFailtv.setText("出错了,点击重新加载");
        mShopWb = (WebView) findViewById(R.id.shop_webview);
        // Kept hidden until the first page finishes loading, so the loading layout shows instead
        // of a half-drawn page.
        mShopWb.setVisibility(View.GONE);
        reserveBtn = (Button) findViewById(R.id.btn_reserve);
        // Forwards the album fields read in `initData` to the info-entry screen; ids and price
        // default to 0 and the names to null when the extras were missing.
        reserveBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AlbumDetailActivity.this,
                        AlbumWriteInfoActivity.class);
                intent.putExtra("albumId", albumId);
                intent.putExtra("schoolId", schoolId);
                intent.putExtra("schoolName", schoolName);
                intent.putExtra("albumPrice", albumPrice);
                intent.putExtra("fromPhotoService", fromPhotoService);
                intent.putExtra("albumName", albumName);
                startActivity(intent);

            }
        });

        rightTi = getRightImg();
        rightTi.setVisibility(View.INVISIBLE);

        mRightText = getRightTvLin("", 20);
        mRightText.setVisibility(View.INVISIBLE);
        backImage = getLeftImg();
        backImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                goback();
            }
        });
    }

    @SuppressLint("NewApi")
    @Override
    public void initData() {

        @SuppressWarnings("deprecation")
        WebSettings settings = mShopWb.getSettings();

        settings.setBuiltInZoomControls(true);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setSavePassword(false);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDatabasePath(HFApplication.getInstance().getContext().getCacheDir()
                .getAbsolutePath());
        settings.setBlockNetworkImage(false);
        settings.setBlockNetworkLoads(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Raises the minimum font size 8 points above the WebView's current default rather than
        // setting a fixed value.
        settings.setMinimumFontSize(settings.getMinimumFontSize() + 8);
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        mShopWb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress is reported as 0–100; the first time it hits 100 the page is revealed,
                // and later loads leave visibility alone.
                if (newProgress >= 100) {
                    if (isFirst) {
                        isFirst = false;
                        mShopWb.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        mShopWb.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // 这里，拦截了webview默认的shouldOverrideUrlLoading的那层的东西
                final PayTask task = new PayTask(AlbumDetailActivity.this);
                // A non-empty result means the URL is a pay-SDK payment page; an empty one falls
                // through to the host check.
                String ex = task.fetchOrderInfoFromH5PayUrl(url);
                if (!TextUtils.isEmpty(ex)) {
                    final String orderInfo = ex;

                    // The pay interceptor runs on a new thread so it does not block the UI thread,
                    // and the return URL it reports is loaded back on the UI thread.
                    new Thread(new Runnable() {
                        public void run() {
                            // The served SDK takes the pay URL and answers through a callback.
                            task.payInterceptorWithUrl(url, true, new H5PayCallback() {
                                @Override
                                public void onPayResult(H5PayResultModel result) {

                            final String returnUrl = result.getReturnUrl();
                            if (!TextUtils.isEmpty(returnUrl)) {
                                AlbumDetailActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        view.loadUrl(returnUrl);
                                    }
                                });
                            }
                                }
                            });
                        }
                    }).start();
                } else if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(AlbumDetailActivity.this.albumUrl).getHost())) {
                    view.loadUrl(url);
                } else {
                    // 外部链接交给系统打开，不在带有支付、分享接口的页面里加载
                    HFUtil.openUrl(AlbumDetailActivity.this, url);
                }

                // Returning true stops the WebView from loading the URL itself. Links on the album's
                // own site are loaded explicitly; others are handed to the system.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                T.showShort(AlbumDetailActivity.this, R.string.login_can_not);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.e(TAG, "开始链接");
                rightTi.setVisibility(View.GONE);
                mRightText.setVisibility(View.GONE);
                if (isFirst) {
                    mShopWb.setVisibility(View.GONE);
                    showLoadingProgressDialog();

                }

                // Each page start replaces the watchdog: the previous timer is cancelled so only
                // the newest page can post a timeout.
                if (timer != null) {
                    timer.cancel();
                }
                final Timer pageTimer = new Timer();
                timer = pageTimer;
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {

                        Message message = new Message();
                        message.what = MSG_PAGE_TIMEOUT;
                        mHandler.sendMessage(message);
                        // The task cancels its own timer after posting, so each timer fires at
                        // most once.
                        pageTimer.cancel();
                        pageTimer.purge();

                    }
                };
                timer.schedule(task, timeout);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Any exception while stopping the watchdog or dismissing the dialog shows the
                // same toast as a load error instead of crashing.
                try {
                    timer.cancel();
                    timer.purge();
                    dismissProgressDialog();
                } catch (Exception e) {
                    T.showShort(AlbumDetailActivity.this, R.string.login_can_not);
                }

            }
        });

        mShopWb.setVerticalScrollbarOverlay(true);

        // Numeric extras default to 0. An `albumId` of 0 is treated as no selection, so the screen
        // closes before anything loads.
        albumId = getIntent().getIntExtra("albumId", 0);
        schoolId = getIntent().getIntExtra("schoolId", 0);
        albumPrice = getIntent().getIntExtra("albumPrice", 0);
        schoolName = getIntent().getStringExtra("schoolName");
        fromPhotoService = getIntent().getIntExtra("fromPhotoService", 0);
        albumName = getIntent().getStringExtra("albumName");

        if (albumId == 0) {
            T.showShort(AlbumDetailActivity.this, "模版选择有误,请重新选择");
            finish();
            return;
        }
        // The id is appended as decimal text, so for album 42 the request goes to the base URL
        // followed by "42".
        albumUrl = albumUrl + albumId;

        mShopWb.loadUrl(albumUrl);
        Log.e(TAG, "" + albumUrl);
        // Registers the bridge under the JavaScript name "JavaScriptInterface"; pages call its
        // methods as `window.JavaScriptInterface.<method>()`.
        mShopWb.addJavascriptInterface(new JavaScriptInterface(),
                "JavaScriptInterface");
    }

    /**
     * 显示进度对话框
     */
    public void showLoadingProgressDialog() {
        T.showShort(this, getString(R.string.under_loading));
        if (mProgressDialog == null)
            mProgressDialog = CustomProgressDialog.createDialog(this);
        mProgressDialog.show();
    }

    /**
     * 取消进度对话框
     */
    public void dismissProgressDialog() {
        // Dismissing is skipped once the activity is finishing; a dialog that was never created is
        // left alone.
        if (mProgressDialog != null && !isFinishing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void update(Event event) {
        switch (event.getId()) {

        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("商城", "商城被销毁了");

        MyUserUtil.setCanExit(true);
        // Detaches child views before `destroy()`, swallows anything `destroy()` throws, and nulls
        // the field so later null checks see the WebView as gone.
        if (mShopWb != null) {
            mShopWb.removeAllViews();
            try {
                mShopWb.destroy();
            } catch (Throwable ex) {

            }
            mShopWb = null;
        }
    }

    /**
     * Back arrow handler: steps back through the WebView's history first, and finishes the
     * activity only when there is no earlier page.
     */
    public void goback() {
        if (mShopWb.canGoBack()) {
            Log.e("返回键按下", "回到上一个界面");
            mShopWb.goBack(); // goBack()表示返回webView的上一页面
        } else {
            Log.e("返回键被按下", "收到回调" + Thread.currentThread().getId());
            finish();
        }
    }

    /**
     * Methods exposed to page JavaScript. The WebView calls them off the UI thread, which is why
     * most of them post their view changes through `runOnUiThread`.
     */
    public class JavaScriptInterface {

        @JavascriptInterface
        public void changeTitleContent(final String title) {
            HFApplication.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlbumDetailActivity.this.setTitleText(title);
                }
            });

        }

        @JavascriptInterface
        public void showFunctionBtn() {

            AlbumDetailActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    rightTi.setVisibility(View.GONE);
                    mRightText.setVisibility(View.VISIBLE);
                }
            });

        }

        @JavascriptInterface
        public void hideFunctionBtn() {
            AlbumDetailActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    rightTi.setVisibility(View.GONE);
                    mRightText.setVisibility(View.GONE);
                }
            });
        }

        @JavascriptInterface
        public void setFunctionBtnCallBack(final String functionName) {
            // The button's click later runs the page function named here. For example, "submit"
            // becomes `javascript:submit()`, posted to the WebView's own thread.
            mRightText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    mShopWb.post(new Runnable() {
                        @Override
                        public void run() {
                            mShopWb.loadUrl("javascript:" + functionName
                                    + "()");
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void setFunctionBtnText(final String txt) {
            HFApplication.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Passes the text to the base class's right text-button helper with size 20,
                    // the same helper `initView` calls with empty text.
                    getRightTvLin(txt, 20);
                }
            });
        }

        @JavascriptInterface
        public void backHappyFaceFromJS() {
            Log.e("js调用Android", "调用了");
            // Broadcasts `CLOSE_SHOP` through `EventCenter`; this activity's own `update` has no
            // case for it.
            EventCenter
                    .dispatch(new Event(Source.CLOSE_SHOP));

        }

    }

}
