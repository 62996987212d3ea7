/*
 * Shows a panorama page in a WebView, loading the URL from the panoramaUrl intent extra, and
 * initView must run before initData because initData configures and loads the WebView that
 * initView finds. shouldOverrideUrlLoading routes navigation: Alipay H5 pay URLs go to PayTask on
 * a worker thread, links on the same host load in place, and all others open through
 * HFUtil.openUrl. Each page start arms a one-shot Timer whose message to mHandler shows a toast if
 * loading is still incomplete after the timeout. The first load stays hidden behind a progress
 * dialog until it completes. A JavaScript bridge lets the page set the title and the right title
 * button, and dispatch CLOSE_SHOP.
 */
package com.evtenor.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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
import com.evtenor.view.CustomProgressDialog;

import java.util.Timer;
import java.util.TimerTask;

public class SocialClassroomPanoramaActivity extends HFBaseActivity implements EventUpdateListener {
    private ImageView backImage;
    private WebView mShopWb;//H5页面
    private LinearLayout shopLoadingLayout;//网页加载时提示视图
    private LinearLayout loadingFailLayout;//页面加载失败提示视图
    private TextView loadingFailtv;//网络加载失败时提示文字
    private LinearLayout mRightText;//标题中右侧写字按钮所用容器
    private ImageView rightTi;//标题中右侧写字按钮图标
    private CustomProgressDialog mProgressDialog;
    private Button reserveBtn; //预约按钮

    /**
     * Only the first page load hides the WebView and shows the progress dialog; onProgressChanged
     * sets this to false at 100 percent, so later navigations stay visible.
     */
    private boolean isFirst = true;//H5页面首次加载为true
    private Timer timer;
    /**
     * 60000 ms, so a page still below 100 percent progress 60 seconds after onPageStarted gets the
     * slow-loading toast.
     */
    private long timeout = 60000; //页面访问超时时间.
    int MSG_PAGE_TIMEOUT = 1;
    private String TAG = getClass().getSimpleName();
    /**
     * 页面加载超时提示.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler is created during construction on the main thread and gets the timer's
            // message there; mShopWb is null after onDestroy, so a late message is skipped, and a
            // page already at 100 gets no toast.
            if (msg.what == MSG_PAGE_TIMEOUT) {
                if (null != mShopWb) {
                    if (mShopWb.getProgress() < 100) {
                        Log.e(TAG, "链接超时");
                        T.showShort(SocialClassroomPanoramaActivity.this, getString(R.string.slow_loading));
                    }
                }
            }
        }
    };
    private String panoramaUrl;

    @Override
    public void initView() {
        // Blocks app exit while this page is open; onDestroy sets it back to true.
        MyUserUtil.setCanExit(false);

        setTitleText(getResString(R.string.panorama));
        shopLoadingLayout = (LinearLayout) findViewById(R.id.shop_loading_ll);
        loadingFailLayout = (LinearLayout) findViewById(R.id.ll_load_fail);
        loadingFailLayout.setVisibility(View.GONE);
        loadingFailtv = (TextView) findViewById(R.id.tv_load_fail);
        loadingFailtv.setText("出错了,点击重新加载");

        // The WebView starts hidden and is shown when the first load reaches 100 percent.
        mShopWb = (WebView) findViewById(R.id.shop_webview);
        mShopWb.setVisibility(View.GONE);
        reserveBtn = (Button) findViewById(R.id.btn_reserve);
        reserveBtn.setVisibility(View.GONE);
        reserveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        rightTi = getRightImg();
        rightTi.setVisibility(View.INVISIBLE);
        mRightText = getRightTvLin("", 20);
        mRightText.setVisibility(View.INVISIBLE);

        backImage = getLeftImg();
        // The title bar back icon steps back through WebView history before finishing, via goback.
        backImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               goback();

            }
        });


    }

    @Override
    public void update(Event event) {
        // Every event falls to the default case and is ignored.
        switch (event.getId()) {
            default:
                break;
        }
    }

    @Override
    public void initData() {
        // Reads mShopWb, which initView must already have assigned.
        WebSettings settings = mShopWb.getSettings();
        //启用内置缩放
        settings.setBuiltInZoomControls(true);
        //新开窗口设置
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true); // 允许访问文件

        settings.setSavePassword(false);// 设为不保存密码
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDatabasePath(HFApplication.getContext().getCacheDir()
                .getAbsolutePath());// 设置数据库保存路径
        // 允许加载网络图片
        settings.setBlockNetworkImage(false);
        settings.setBlockNetworkLoads(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Raises the minimum font size by 8 from its current value, so a minimum of 8 becomes 16.
        settings.setMinimumFontSize(settings.getMinimumFontSize() + 8);// 按照当前字体的大小基础上＋8，
        settings.setTextSize(WebSettings.TextSize.NORMAL);// 将字体设置为正常

        mShopWb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Reveals the page once, at the first 100 percent; onPageFinished dismisses the
                // dialog separately.
                if (newProgress >= 100) {
                    if (isFirst) {
                        isFirst = false;
                        mShopWb.setVisibility(View.VISIBLE);
                    }
                }


            }

        });

        mShopWb.setWebViewClient(new WebViewClient() {


            // Returns true for every URL, so the WebView never navigates on its own and each
            // branch decides the handling.
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                PayTask payTask = new PayTask(SocialClassroomPanoramaActivity.this);
                final PayTask task = payTask;
                // A non-empty order info means the Alipay SDK recognised an H5 pay URL; the
                // interception runs on a new thread to keep it off the UI thread.
                final String orderInfo = task.fetchOrderInfoFromH5PayUrl(url);
                if (!TextUtils.isEmpty(orderInfo)) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The served SDK takes the pay URL and answers through a callback.
                            task.payInterceptorWithUrl(url, true, new H5PayCallback() {
                                @Override
                                public void onPayResult(H5PayResultModel result) {
                            final String returnUrl = result.getReturnUrl();
                            // A non-empty return URL is loaded through view.post so the load
                            // happens on the WebView's thread; an empty one leaves the current
                            // page as it is.
                            if (!TextUtils.isEmpty(returnUrl)) {
                                view.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        view.loadUrl(returnUrl);
                                    }
                                });
                            }
                                }
                            });
                        }
                    }).start();
                } else if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(SocialClassroomPanoramaActivity.this.panoramaUrl).getHost())) {
                    // Links on the same host as panoramaUrl load in place; TextUtils.equals also
                    // counts two null hosts as equal.
                    view.loadUrl(url);
                } else {
                    // 外部链接交给系统打开，不在带有支付、分享接口的页面里加载
                    HFUtil.openUrl(SocialClassroomPanoramaActivity.this, url);
                }
                return true;

            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                T.showShort(SocialClassroomPanoramaActivity.this, R.string.login_can_not);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.e(TAG, "开始链接");
                // Each navigation hides both right title buttons; the page can show them again
                // through showFunctionBtn.
                rightTi.setVisibility(View.GONE);
                mRightText.setVisibility(View.GONE);
                if (isFirst) {
                    mShopWb.setVisibility(View.GONE);
                    showLoadingProgressDialog();
                }

                // 超时控制.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                TimerTask tt = new TimerTask() {
                    public void run() {
                        // 向Handler发送消息,更新UI
                        Message message = new Message();
                        message.what = MSG_PAGE_TIMEOUT;
                        mHandler.sendMessage(message);
                        // 关闭timer,防止多次重复
                        timer.cancel();
                        timer.purge();
                    }
                };
                timer.schedule(tt, timeout);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    // 取消计时器.
                    timer.cancel();
                    timer.purge();
                    dismissProgressDialog();
                } catch (Exception e) {
                    T.showShort(SocialClassroomPanoramaActivity.this, R.string.login_can_not);
                }

            }
        });
        mShopWb.setVerticalScrollbarOverlay(true);

        // The URL also serves as the host reference for link routing in shouldOverrideUrlLoading.
        panoramaUrl = getIntent().getStringExtra("panoramaUrl");

        mShopWb.loadUrl(panoramaUrl);
        Log.e(TAG, panoramaUrl + "");
        // Exposed to page scripts under the name JavaScriptInterface.
        mShopWb.addJavascriptInterface(new JavaScriptInterface(), "JavaScriptInterface");

    }


    //JS调用Android方法写到里面.
    public class JavaScriptInterface {
        //修改标题为特定内容.
        @JavascriptInterface
        public void changeTitleContent(final String title) {
            // Bridge methods are called off the main thread, so their view changes are posted to
            // the UI thread.
            HFApplication.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setTitleText(title);
                }
            });
        }
        //显示标题栏右侧按钮
        @JavascriptInterface
        public void showFunctionBtn() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rightTi.setVisibility(View.GONE);
                    mRightText.setVisibility(View.VISIBLE);
                }
            });

        }
        //隐藏标题栏右侧按钮
        @JavascriptInterface
        public void hideFunctionBtn() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rightTi.setVisibility(View.GONE);
                    mRightText.setVisibility(View.GONE);
                }
            });

        }
        //设置标题栏右侧按钮点击动作回调
        @JavascriptInterface
        public void setFunctionBtnCallBack(final String functionName) {
            // Replaces the right button's click action: a tap runs the named page function with no
            // arguments, so a name of onShare becomes javascript:onShare().
            mRightText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mShopWb.post(new Runnable() {
                        @Override
                        public void run() {
                            mShopWb.loadUrl("javascript:" + functionName + "()");
                        }
                    });
                }
            });

        }
        //修改标题栏右侧按钮内容
        @JavascriptInterface
        public void setFunctionBtnText(final String txt) {
            HFApplication.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getRightTvLin(txt, 20);
                }
            });

        }
        //从JS回调到Android
        @JavascriptInterface
        public void backHappyFaceFromJS() {
            Log.e("js调用Android", "调用了");
            // Only dispatches CLOSE_SHOP through EventCenter; this method does not finish the
            // activity itself.
            EventCenter.dispatch((new Event(Source.CLOSE_SHOP)));
        }
    }

    /**
     * 显示ProgressDialog.
     */
    public void showLoadingProgressDialog() {
        T.showShort(this, getString(R.string.under_loading));
        // The dialog is created on the first call and reused on later calls.
        if (mProgressDialog == null)
            mProgressDialog = CustomProgressDialog.createDialog(this);
        mProgressDialog.show();
    }

    /**
     * 消失ProgressDialog.
     */
    public void dismissProgressDialog() {
        // Skips the dismissal while the activity is finishing.
        if (mProgressDialog != null && !isFinishing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public int layoutResID() {
        return R.layout.activity_album_detail;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("商城", "商城被销毁了");
        // Restores app exit, stops any pending timeout and destroys the WebView; destroy errors
        // are swallowed and the field is nulled, so the timeout handler skips it.
        MyUserUtil.setCanExit(true);
        if (timer != null) {
            timer.cancel();
        }

        if (mShopWb != null) {
            mShopWb.removeAllViews();
            try {
                mShopWb.destroy();
            } catch (Throwable t) {
            }
            mShopWb = null;
        }
    }

    public void goback() {
        // Back goes through WebView history first and finishes the activity only when no earlier
        // page is left.
        if (mShopWb.canGoBack()) {
            Log.e("返回键按下", "回到上一个界面");
            mShopWb.goBack(); // goBack()表示返回WebView的上一页面
        } else {
            Log.e("返回键被按下", "收到回调" + Thread.currentThread().getId());
            finish();
        }
    }

}
