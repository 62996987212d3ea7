/*
 * Shows a school-creation web page in a Tencent X5 WebView and keeps the WebView hidden until the
 * first load reaches full progress. A WebViewClient routes every navigation. Alipay H5 pay links
 * go to PayTask on a worker thread, links on the start page's host load in place, and any other
 * link opens through HFUtil. Each page start arms a Timer that posts a timeout message to
 * mHandler, which warns only if the page is still loading; onPageFinished and onDestroy cancel it.
 * Page script drives the title bar through the JavaScriptInterface bridge, which moves view
 * changes onto the UI thread.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.R;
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
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Timer;
import java.util.TimerTask;

public class CreateSchoolActivity extends HFBaseActivity implements EventUpdateListener {
    private String TAG = getClass().getSimpleName();
    private WebView mCreateSchoolWb;
    private ImageView backImage;//标题栏的返回图片
    private ImageView rightTi;//标题栏的设置图片
    private LinearLayout mRightText;//头部右边的功能按钮

    /**
     * Cleared when the first load reaches 100 percent; after that, page starts no longer hide the
     * WebView or show the dialog.
     */
    private boolean isFirst = true;   //记录页面是否第一次加载
    private CustomProgressDialog mProgressDialog;//页面的Dialog
    /**
     * Holds the Timer of the latest page start, so that the next start, onPageFinished and
     * onDestroy can cancel it.
     */
    private Timer timer;
    /**
     * Milliseconds a page may take before the slow-loading toast, here 60 seconds.
     */
    private long timeout = 60000;
    /**
     * Start page of the WebView; its host also decides which links shouldOverrideUrlLoading keeps
     * in this WebView.
     */
    private String albumUrl = ResManager.getCreateSchoolUrl(ResUrlType.CREATE_SCHOOL_URL);

    private LinearLayout shopLoadingLayout;
    private LinearLayout loadingFailLayout;
    private TextView loadingFailtv;

    private ValueCallback<Uri[]> mUploadCallbackAboveL;//接收上传的照片
    private ValueCallback<Uri> mUploadMessage;
    private Uri imageUri;
    private final static int FILE_CHOOSER_RESULT_CODE = 10000;

    @Override
    public void initView() {
        // Paired with setCanExit(true) in onDestroy, so the flag stays false while this screen is
        // alive.
        MyUserUtil.setCanExit(false);
        setTitleText(getResString(R.string.create_school));
        shopLoadingLayout = (LinearLayout)findViewById(R.id.shop_loading_ll);
        loadingFailLayout = (LinearLayout)findViewById(R.id.ll_load_fail);
        loadingFailLayout.setVisibility(View.GONE);
        loadingFailtv = (TextView)findViewById(R.id.tv_load_fail);
        loadingFailtv.setText("出错了,点击重新加载");
        mCreateSchoolWb = (WebView)findViewById(R.id.create_school_webview);
        // Stays hidden until onProgressChanged first reports 100, so a half-drawn page is never
        // shown.
        mCreateSchoolWb.setVisibility(View.GONE);
        rightTi = getRightImg();
        rightTi.setVisibility(View.INVISIBLE);
        // The page script shows this text button, fills it and binds it through the bridge; it
        // starts invisible.
        mRightText = getRightTvLin("", 20);
        mRightText.setVisibility(View.INVISIBLE);

        backImage = getLeftImg();
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Walks back through the WebView history before closing the screen.
                goback();
            }
        });
    }

    @Override
    public void update(Event event) {
        event.getId();
    }

    @Override
    public void initData() {
        // These settings are applied before the loadUrl at the end of this method, so the first
        // page already uses them.
        WebSettings webSettings = mCreateSchoolWb.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        //打开WebView的DomStorage相应接口,允许javascript操作本地存储
        webSettings.setDomStorageEnabled(true);
        //默认文字编码
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setAllowContentAccess(true); // 是否可访问Content Provider的资源
        webSettings.setAllowFileAccess(true);    // 是否可访问本地文件
        // 是否允许通过file url加载的Javascript读取本地文件
        webSettings.setAllowFileAccessFromFileURLs(false);
        // 是否允许通过file url加载的Javascript读取全部资源(包括文件,http,https)
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        //开启javascript
        webSettings.setJavaScriptEnabled(true);
        //支持缩放
        webSettings.setSupportZoom(true);
        //进度条监控
        mCreateSchoolWb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The isFirst check makes the reveal happen once; later pages load into a WebView
                // that is already visible.
                if (newProgress >= 100 && isFirst) {
                    isFirst = false;
                    mCreateSchoolWb.setVisibility(View.VISIBLE);
                }

            }

        });
        mCreateSchoolWb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // 支付宝H5支付链接交给PayTask处理，其它链接直接加载
                final PayTask task = new PayTask(CreateSchoolActivity.this);
                // An empty result means the URL is not a pay link, so the URL falls through to the
                // host check below.
                final String orderInfo = task.fetchOrderInfoFromH5PayUrl(url);
                if (!TextUtils.isEmpty(orderInfo)) {
                    // The pay request runs on its own thread, and its callback may arrive off the
                    // UI thread, so the WebView is only touched through runOnUiThread.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The served SDK takes the pay URL and answers through a callback.
                            task.payInterceptorWithUrl(url, true, new H5PayCallback() {
                                @Override
                                public void onPayResult(H5PayResultModel result) {
                            // Only a non-empty return URL is loaded; otherwise the page stays
                            // where it was.
                            if (!TextUtils.isEmpty(result.getReturnUrl())) {
                                final String returnUrl = result.getReturnUrl();
                                CreateSchoolActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        view.loadUrl(returnUrl);
                                    }
                                });
                            }
                                }
                            });
                        }
                    });
                    thread.start();
                } else if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(CreateSchoolActivity.this.albumUrl).getHost())) {
                    view.loadUrl(url);
                } else {
                    // 外部链接交给系统打开，不在带有支付、分享接口的页面里加载
                    HFUtil.openUrl(CreateSchoolActivity.this, url);
                }
                // Returning true for every URL means this client does all loading itself: links on
                // the page's own site are loaded here, others are handed to the system.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                T.showShort(CreateSchoolActivity.this, R.string.login_can_not);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.e(TAG,"开始链接");
                // Title buttons are reset at every page start, so each new page must call
                // showFunctionBtn again to get its button back.
                rightTi.setVisibility(View.GONE);
                mRightText.setVisibility(View.GONE);
                //首次加载时显示对话框
                if (isFirst) {
                    // On the first load the WebView is hidden again behind the dialog, even if a
                    // redirect starts a second page before 100 percent.
                    mCreateSchoolWb.setVisibility(View.GONE);
                    showLoadingProgressDialog();
                }
                //定义Timer对象
                if (timer != null) {
                    // The previous page's timeout is cancelled so that only one warning can be
                    // pending at a time.
                    timer.cancel();
                    timer.purge();
                }
                // A local copy lets the task cancel its own Timer and not a newer one that a later
                // page start has put in the field.
                final Timer pageTimer = new Timer();
                timer = pageTimer;

                //定义一个任务
                TimerTask timerTask = new TimerTask() {
                    public void run() {
                        // TimerTask runs on the Timer's own thread, so the warning is passed to
                        // mHandler rather than shown here.
                        Message m = new Message();
                        m.what = MSG_PAGE_TIMEOUT;
                        mHandler.sendMessage(m);
                        // The timer is single-shot: cancelling it after firing ends its thread.
                        pageTimer.cancel();
                        pageTimer.purge();
                    }
                };
                //设置定时器
                timer.schedule(timerTask, timeout);
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    //如果已经加载完成，那么取消定时器
                    timer.cancel();
                    timer.purge();
                    dismissProgressDialog();
                } catch (Exception e) {
                    T.showShort(CreateSchoolActivity.this, R.string.login_can_not);
                }


            }
        });
        mCreateSchoolWb.setVerticalScrollbarOverlay(true);
        mCreateSchoolWb.loadUrl(albumUrl);
        Log.e(TAG,""+albumUrl);
        mCreateSchoolWb.addJavascriptInterface(new JavaScriptInterface(), "JavaScriptInterface");   //安卓与js交互的桥梁
    }

    //超时的标志
    int MSG_PAGE_TIMEOUT = 1;

    //页面加载超时时提示用户
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_PAGE_TIMEOUT) {
                // A timeout that fires after the page reached 100 percent is ignored, as is one
                // that arrives after onDestroy cleared the WebView.
                if (mCreateSchoolWb != null && mCreateSchoolWb.getProgress() < 100) {
                    Log.e(TAG,"链接超时");
                    T.showShort(CreateSchoolActivity.this, getString(R.string.slow_loading));
                }

            }
        }
    };

    public void showLoadingProgressDialog() {
        T.showShort(this, getString(R.string.under_loading));
        // The dialog is created once and reused for later loads.
        if (mProgressDialog == null) {
            mProgressDialog = CustomProgressDialog.createDialog(this);
        }
        mProgressDialog.show();
    }

    public void dismissProgressDialog() {
        // Skips dismissal while the activity is finishing.
        if (mProgressDialog != null && !isFinishing()) {
            mProgressDialog.dismiss();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("商城", "商城被销毁了");
        MyUserUtil.setCanExit(true);
        // The timer and any queued timeout are cleared first, so no slow-loading toast appears
        // after the screen is gone.
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        mHandler.removeMessages(MSG_PAGE_TIMEOUT);
        if (mCreateSchoolWb != null) {
            //移除所有的view
            mCreateSchoolWb.removeAllViews();
            // Any Throwable from destroy is swallowed so the field is still cleared below.
            try {
                //销毁WebView
                mCreateSchoolWb.destroy();
            } catch (Throwable ex) {
            }
            mCreateSchoolWb = null;
        }
    }

    public void goback() {
        // canGoBack is true only while the WebView has earlier history entries; otherwise the back
        // arrow finishes the activity.
        if (mCreateSchoolWb.canGoBack()) {
            Log.e("返回键按下", "回到上一个界面");
            mCreateSchoolWb.goBack();
        } else {
            Log.e("返回键被按下", "收到回调" + Thread.currentThread().getId());
            CreateSchoolActivity.this.finish();
        }
    }

    /**
     * Registered under the name JavaScriptInterface; page script calls these methods from a thread
     * other than the UI thread, so view changes are posted to it.
     */
    public class JavaScriptInterface {

        //设置标题
        @JavascriptInterface
        public void changeTitleContent(final String title) {
            HFApplication.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setTitleText(title);
                }
            });
        }

        //显示功能按钮
        @JavascriptInterface
        public void showFunctionBtn() {
            CreateSchoolActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rightTi.setVisibility(View.GONE);
                    mRightText.setVisibility(View.VISIBLE);
                }
            });
        }

        //隐藏功能按钮
        @JavascriptInterface
        public void hideFunctionBtn() {
            CreateSchoolActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rightTi.setVisibility(View.GONE);
                    mRightText.setVisibility(View.GONE);
                }
            });
        }

        //设置按钮对应的函数（该函数在H5中定义）
        @JavascriptInterface
        public void setFunctionBtnCallBack(final String functionName) {

            // Replaces any earlier listener, so only the last function name set by the page is
            // used.
            mRightText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The call is posted to the WebView; a name such as save becomes the script
                    // call save() with no arguments.
                    mCreateSchoolWb.post(new Runnable() {
                        @Override
                        public void run() {
                            mCreateSchoolWb.loadUrl("javascript:" + functionName + "()");
                        }
                    });
                }
            });
        }

        //设置按钮的文字
        @JavascriptInterface
        public void setFunctionBtnText(final String txt) {
            HFApplication.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Rebuilds the right text button through the base class at size 20, the same
                    // size that initView uses.
                    getRightTvLin(txt, 20);
                }
            });
        }

        //由H5调用，分发返回事件
        @JavascriptInterface
        public void backHappyFaceFromJS() {
            Log.e("js调用Android", "调用了");
            // Sends a CLOSE_SHOP event to the listeners that EventCenter holds.
            EventCenter.dispatch(new Event(Source.CLOSE_SHOP));
        }
    }

    @Override
    public int layoutResID() {
        // Layout that must contain the WebView, loading and failure views looked up in initView.
        return R.layout.activity_create_school;
    }
}
