/*
 * Hosts the shop web page in a WebView and links it to native payment, sharing and title-bar
 * controls. onCreateView first sets up the views and event listeners. initData then configures the
 * WebView, installs the clients that route navigation and track page loads, loads either the shop
 * URL or the photo URL, and registers a JavaScript bridge. The page calls bridge methods to start
 * payments or shares, and their outcomes come back later as EventCenter events that update turns
 * into JavaScript calls on the page. A Timer started for each page load and the shared isFirst
 * flag drive the loading dialog and a slow-loading toast, and onDestroy undoes the event
 * registrations and releases the WebView.
 */
package com.evtenor.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.google.gson.Gson;
import com.evtenor.HFApplication;
import com.evtenor.HFBaseFragment;
import com.evtenor.activity.HomePageActivity;
import com.evtenor.activity.R;
import com.evtenor.activity.fragment.interfaces.ITitleLayoutListener;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.pay.AliPayForJs;
import com.evtenor.pay.AliPayModel;
import com.evtenor.pay.HfPayResult;
import com.evtenor.pay.WXPayForJs;
import com.evtenor.pay.WXPayModel;
import com.evtenor.share.HfShareResult;
import com.evtenor.share.WXShare;
import com.evtenor.share.WXShareModel;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.res.ResManager;
import com.evtenor.utils.res.ResUrlType;
import com.evtenor.view.CustomProgressDialog;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 微商城
 */
public class ShopFragment extends HFBaseFragment implements EventUpdateListener{
    /**
     * Tag for the error-level logs written throughout, taken from the runtime class name.
     */
    private String TAG = getClass().getSimpleName();
    private WebView mShopWb;
    private IWXAPI msgApi;
    private CustomProgressDialog mProgressDialog;
    private LinearLayout loadingFailLayout;
    private LinearLayout shopLoadingLayout;
    private TextView loadingFailtv;
    /**
     * True until the first page reaches 100 percent progress; only while it is true does a page
     * start hide the WebView and show the loading dialog.
     */
    private boolean isFirst = true;
    /**
     * Holds the Timer of the latest page load; onPageStarted replaces it and onPageFinished
     * cancels it.
     */
    private Timer timer;
    /**
     * Page-load timeout in milliseconds, so 60000 means the slow-loading check runs 60 seconds
     * after a page starts.
     */
    private long timeout = 60000 ;
    /**
     * Default start page; urlPhoto below is loaded instead when MyUserUtil reports the photo flag,
     * and this URL's host also decides which links stay inside the WebView.
     */
    private String url = ResManager.getMallUrl(ResUrlType.SHOP_GET_URL);
    private String urlPhoto= ResManager.getMallPhotoUrl(ResUrlType.SHOP_GET_URL);
    private LinearLayout mRightText;
    private ImageView rightTi;
    private ITitleLayoutListener titleLayoutListener;
    /**
     * Message code that the timeout TimerTask sends to mHandler.
     */
    int MSG_PAGE_TIMEOUT = 1;
    HomePageActivity hf = null;
    /**
     * Built with the creating thread's default looper, so the message sent from the Timer thread
     * is handled on that thread rather than on the Timer thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_PAGE_TIMEOUT) {
                if (mShopWb != null) {
                    // The toast appears only if the page is still below 100 percent when the
                    // timeout arrives; a page that already finished, or a WebView cleared in
                    // onDestroy, produces nothing.
                    if (mShopWb.getProgress() < 100) {
                        Log.e(TAG,"链接超时");
                        T.showShort(getActivity(),getString(R.string.slow_loading));

                    }
                }
            }
        }
    };
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shop_fragment, null);
        Log.e(TAG,"进入商城啦~~~~~~~~~~~");
        // initViews must run before initData because initData configures and loads mShopWb, which
        // initViews looks up; the activity is cast to HomePageActivity so goback can switch tabs.
        initViews(view);
        hf = (HomePageActivity)getActivity();
        initData();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The framework attaches before onCreateView, so titleLayoutListener is set by the
            // time initViews asks it for the title-bar views; a host activity without
            // ITitleLayoutListener fails here with a clearer message.
            titleLayoutListener = (ITitleLayoutListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ITitleLayoutListener");
        }

    }

    /**
     * 把支付和分享的结果回传给页面
     */
    @Override
    public void update(Event event) {
        Gson gson = new Gson();
        // Every case follows one pattern: the event object is serialized with Gson and passed as a
        // literal argument to the page callback, so a result serializing to {"a":1} becomes
        // javascript:FN({"a":1}), where FN is the model's FUNCTION_NAME. Success and failure of
        // one channel share a function name, so the page tells them apart from the JSON alone.
        switch (event.getId()) {
            case Source.ALIPAY_SUCCESS:
                final String aliResultJson = gson.toJson((HfPayResult)event.getObject());
                Log.e(TAG,"ALIPAY_SUCCESS解析出的来===" + aliResultJson);
                // Posting to the WebView runs loadUrl on the UI thread whatever thread dispatched
                // the event; the cast above throws ClassCastException if the event carries another
                // type.
                mShopWb.post(new Runnable() {
                    @Override
                    public void run() {
                        mShopWb.loadUrl("javascript:" + AliPayModel.FUNCTION_NAME + "(" + aliResultJson + ")");
                    }
                });
                break;

            case Source.WXPAY_SUCCESS:
                final String WXResultJson = gson.toJson((HfPayResult)event.getObject());
                Log.e(TAG,"WXPAY_SUCCESS解析出的来===" + WXResultJson);
                mShopWb.post(new Runnable() {
                    @Override
                    public void run() {
                        mShopWb.loadUrl("javascript:" + WXPayModel.FUNCTION_NAME + "(" + WXResultJson + ")");
                    }
                });
                break;

            case Source.ALIPAY_FAIL:
                final String aliFailResultJson = gson.toJson((HfPayResult)event.getObject());
                Log.e(TAG,"ALIPAY_FAIL解析出的来===" + aliFailResultJson);
                mShopWb.post(new Runnable() {
                    @Override
                    public void run() {
                        mShopWb.loadUrl("javascript:" + AliPayModel.FUNCTION_NAME + "(" + aliFailResultJson + ")");
                    }
                });
                break;

            case Source.WXPAY_FAIL:
                final String WXFailResultJson = gson.toJson((HfPayResult)event.getObject());
                Log.e(TAG,"WXPAY_FAIL解析出的来===" + WXFailResultJson);
                mShopWb.post(new Runnable() {
                    @Override
                    public void run() {
                        mShopWb.loadUrl("javascript:" + WXPayModel.FUNCTION_NAME + "(" + WXFailResultJson + ")");
                    }
                });
                break;
            // Share events carry HfShareResult rather than HfPayResult and report through
            // WXShareModel.FUNCTION_NAME.
            case Source.WXSHARE_FAIL:
                final String WXShareFailResultJson = gson.toJson((HfShareResult)event.getObject());
                Log.e(TAG,"WXSHARE_FAIL解析出的来===" + WXShareFailResultJson);
                mShopWb.post(new Runnable() {
                    @Override
                    public void run() {
                        mShopWb.loadUrl("javascript:" + WXShareModel.FUNCTION_NAME + "(" + WXShareFailResultJson + ")");
                    }
                });
                break;
            case Source.WXSHARE_SUCCESS:
                final String WXShareSuccessResultJson = gson.toJson((HfShareResult)event.getObject());
                Log.e(TAG,"WXSHARE_SUCCESS解析出的来===" + WXShareSuccessResultJson);
                mShopWb.post(new Runnable() {
                    @Override
                    public void run() {
                        mShopWb.loadUrl("javascript:" + WXShareModel.FUNCTION_NAME + "(" + WXShareSuccessResultJson + ")");
                    }
                });
                break;
            // The uninstalled case reuses the share callback, so the page receives it through the
            // same function as share success and failure.
            case Source.WXSHARE_UNINSTALL:

                final String WXShareUninstallResultJson = gson.toJson((HfShareResult)event.getObject());
                Log.e(TAG,"WXSHARE_FAIL解析出的来===" + WXShareUninstallResultJson + "FUNCTION_NAME" + WXShareModel.FUNCTION_NAME);
                mShopWb.post(new Runnable() {
                    @Override
                    public void run() {
                        mShopWb.loadUrl("javascript:" + WXShareModel.FUNCTION_NAME + "(" + WXShareUninstallResultJson + ")");
                    }
                });
                break;
        }
    }



    /**
     * Configures the WebView and starts the first load; it reads mShopWb, rightTi and mRightText,
     * so initViews must already have run.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings({ "static-access", "deprecation" })
    public void initData() {

        WebSettings settings = mShopWb.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setSupportMultipleWindows(true);
        // JavaScript must be on for the bridge calls and for the javascript: URLs that update and
        // the title button send into the page.
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setSavePassword(false);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // Database storage goes under the application's cache directory.
        String cacheDirPath = HFApplication.getInstance().getContext().getCacheDir().getAbsolutePath();
        settings.setDatabasePath(cacheDirPath);
        settings.setBlockNetworkImage(false);
        settings.setBlockNetworkLoads(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Raises the minimum font by 8 over the current setting, so a minimum of 8 becomes 16.
        int savedFontSize = settings.getMinimumFontSize() + 8;
        settings.setMinimumFontSize(savedFontSize);
        settings.setTextSize(WebSettings.TextSize.NORMAL);


        mShopWb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The first time any page reaches 100 percent, the WebView hidden by onPageStarted
                // is shown and isFirst is cleared, so later loads stay visible while they run.
                if (newProgress >= 100) {
                    if (isFirst) {
                        isFirst = false;
                        mShopWb.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Every URL the page navigates to passes through shouldOverrideUrlLoading, which picks one
        // of three routes.
        mShopWb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                // fetchOrderInfoFromH5PayUrl returns non-empty order info only for URLs the SDK
                // recognises as payment pages, and those go to the SDK instead of being loaded.
                final PayTask task = new PayTask(getActivity());
                final String orderInfo = task.fetchOrderInfoFromH5PayUrl(url);
                if (!TextUtils.isEmpty(orderInfo)) {
                    // The interception runs on a new thread, and the return URL from the callback
                    // is posted back to the WebView so loadUrl runs on the UI thread; an empty
                    // return URL leaves the page where it is.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The served SDK takes the pay URL and answers through a callback.
                            task.payInterceptorWithUrl(url, true, new H5PayCallback() {
                                @Override
                                public void onPayResult(H5PayResultModel result) {
                            if (!TextUtils.isEmpty(result.getReturnUrl())) {
                                view.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        view.loadUrl(result.getReturnUrl());
                                    }
                                });
                            }
                                }
                            });
                        }
                    }).start();
                } else if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(ShopFragment.this.url).getHost())) {
                    // Reached when the link's host equals the host of the shop url field (the
                    // parameter shadows it, hence ShopFragment.this.url), so links within the same
                    // site stay in this WebView.
                    view.loadUrl(url);
                } else {
                    // 外部链接交给系统打开，不在带有支付、分享接口的页面里加载
                    HFUtil.openUrl(getActivity(), url);
                }
                // Returning true in every branch means the WebView never navigates on its own;
                // each load above is started explicitly.
                return true;
            }
            /*
              * 地址链接出现问题
              * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView, int, java.lang.String, java.lang.String)
              */
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // A load error only produces a toast; the WebView is not reloaded here.
                T.showShort(getActivity(),R.string.login_can_not);

            }

            /*
             * 加载开始
             */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.e(TAG, "开始链接");
                // Title-bar buttons are hidden on every page start, and the new page can bring
                // them back through showFunctionBtn.
                rightTi.setVisibility(View.GONE);
                mRightText.setVisibility(View.GONE);
                if (isFirst) {
                    mShopWb.setVisibility(View.GONE);
                    showLoadingProgressDialog();

                }
                // Cancelling the previous Timer keeps at most one timeout pending, so a quick
                // second navigation stops the first page's timeout from firing.
                if (timer != null) {
                    timer.cancel();
                }
                // The task captures pageTimer rather than the timer field because the field may
                // already point at a newer Timer when the task runs.
                final Timer pageTimer = new Timer();
                timer = pageTimer;
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = MSG_PAGE_TIMEOUT;
                        mHandler.sendMessage(message);
                        // After sending the message, the one-shot Timer cancels itself so its
                        // thread ends.
                        pageTimer.cancel();
                        pageTimer.purge();

                    }
                };
                timer.schedule(timerTask, timeout);
            }

            /*
             * 加载完毕
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                // Cancelling stops the pending timeout for this page; exceptions from cancelling
                // or dismissing are caught and shown as a toast instead of escaping the callback.
                try {
                    timer.cancel();
                    timer.purge();
                    dismissProgressDialog();
                } catch (Exception e) {
                    T.showShort(getActivity(),R.string.login_can_not);
                }
            }
        });
        mShopWb.setVerticalScrollbarOverlay(true);
        // The photo flag is used up here: it is reset after use, so the next run of initData loads
        // the shop URL unless the flag is set again.
        if(MyUserUtil.getIsToPhoto()){
            Log.e(TAG,urlPhoto+"1111111这个链接对吗");
            mShopWb.loadUrl(urlPhoto);
            MyUserUtil.setIsToPhoto(false);
        }else{
            mShopWb.loadUrl(url);
            Log.e(TAG,""+ url);
        }

        // Exposes the bridge to page scripts as the global object JavaScriptInterface.
        mShopWb.addJavascriptInterface(new JavaScriptInterface(), "JavaScriptInterface");
    }


    public void initViews(View view) {
        // Paired with setCanExit(true) in onDestroy, so the flag stays false for as long as the
        // shop fragment exists.
        MyUserUtil.setCanExit(false);
        // The seven ids registered here are exactly those handled in update and removed in
        // onDestroy.
        EventCenter.addEventUpdateListener(Source.ALIPAY_SUCCESS,this);
        EventCenter.addEventUpdateListener(Source.WXPAY_SUCCESS, this);
        EventCenter.addEventUpdateListener(Source.ALIPAY_FAIL,this);
        EventCenter.addEventUpdateListener(Source.WXPAY_FAIL,this);
        EventCenter.addEventUpdateListener(Source.WXSHARE_FAIL,this);
        EventCenter.addEventUpdateListener(Source.WXSHARE_SUCCESS,this);
        EventCenter.addEventUpdateListener(Source.WXSHARE_UNINSTALL,this);
        shopLoadingLayout = (LinearLayout) view.findViewById(R.id.shop_loading_ll);
        loadingFailLayout = (LinearLayout) view.findViewById(R.id.ll_load_fail);
        loadingFailLayout.setVisibility(View.GONE);
        loadingFailtv = (TextView) view.findViewById(R.id.tv_load_fail);
        loadingFailtv.setText("出错了,点击重新加载");
        mShopWb = (WebView) view.findViewById(R.id.shop_webview);
        // Stays hidden until the first page reaches 100 percent in onProgressChanged.
        mShopWb.setVisibility(View.GONE);


        // Both title-bar views belong to the host activity; they start invisible and are toggled
        // by page starts and the bridge.
        rightTi = (ImageView) titleLayoutListener.getRightImg();
        rightTi.setVisibility(View.INVISIBLE);
        mRightText = titleLayoutListener.getRightTvLin("", 20);
        mRightText.setVisibility(View.INVISIBLE);

    }

    /**
     * 加载对话框
     */
    public void showLoadingProgressDialog() {
        T.showShort(getActivity(),getString(R.string.under_loading));
        // The dialog is created once and reused for later loads.
        if (mProgressDialog == null) {
            mProgressDialog = CustomProgressDialog.createDialog(getActivity());
        }
        mProgressDialog.show();
    }

    /**
     * 取消加载对话框
     */
    public void dismissProgressDialog() {
        // Dismissal is skipped while the activity is finishing.
        if (mProgressDialog != null && !getActivity().isFinishing()) {
            mProgressDialog.dismiss();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Page script calls methods marked JavascriptInterface on a WebView background thread, which
     * is why the ones that touch views hand the work to the UI thread. The first three pass the
     * page's JSON straight to the payment and share singletons, whose outcomes arrive later
     * through update.
     */
    public class JavaScriptInterface {
        @JavascriptInterface
        public void bulidAlipayOrderFromJS(String json){
            AliPayForJs.getInstance().bulidAlipayOrderFromJS(json);
        }

        @JavascriptInterface
        public void bulidWXOrderFromJS(String json){
            WXPayForJs.getInstance().bulidWXOrderFromJS(json);
        }

        @JavascriptInterface
        public void sceneShare2WXFromJS(String json){
            WXShare.getInstance().sceneShare2WXFromJS(json);
        }

        @JavascriptInterface
        public void changeTitleContent(final String title) {
            // Title text is set on the UI thread through the application's runOnUiThread, since
            // this call arrives on the bridge thread.
            HFApplication.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    titleLayoutListener.setTitleText(title);
                }
            });

        }

        @JavascriptInterface
        public void showFunctionBtn() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rightTi.setVisibility(View.GONE);
                    mRightText.setVisibility(View.VISIBLE);
                }
            });
        }

        @JavascriptInterface
        public void hideFunctionBtn() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rightTi.setVisibility(View.GONE);
                    mRightText.setVisibility(View.GONE);
                }
            });
        }

        @JavascriptInterface
        public void setFunctionBtnCallBack(final String functionName) {
            // Each call replaces the button's listener, and a click then calls the named page
            // function with no arguments, so "onMore" becomes javascript:onMore().
            mRightText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mShopWb.post(new Runnable() {
                        @Override
                        public void run() {
                            mShopWb.loadUrl("javascript:" + functionName + "()");
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void setFunctionBtnText(final String txt)
        {
            HFApplication.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Updates the button text through the same title-bar call that initViews used
                    // to obtain the layout; the returned layout is not needed here.
                    titleLayoutListener.getRightTvLin(txt, 20);
                }
            });
        }

        @JavascriptInterface
        public void backHappyFaceFromJS(){
            Log.e("js调用Android", "调用了");
            // Only dispatches a CLOSE_SHOP event through EventCenter; this fragment does not
            // register for that id itself.
            Event event = new Event(Source.CLOSE_SHOP);
            EventCenter.dispatch(event);
        }
    }
    /*
      * 销毁
      */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("商城","商城被销毁了");
        // Restores the flag cleared in initViews and unregisters every id added there, so no event
        // reaches update after the WebView is gone.
        MyUserUtil.setCanExit(true);
        EventCenter.removeListener(Source.ALIPAY_SUCCESS,this);
        EventCenter.removeListener(Source.WXPAY_SUCCESS,this);
        EventCenter.removeListener(Source.ALIPAY_FAIL,this);
        EventCenter.removeListener(Source.WXPAY_FAIL,this);
        EventCenter.removeListener(Source.WXSHARE_SUCCESS,this);
        EventCenter.removeListener(Source.WXSHARE_FAIL,this);
        EventCenter.removeListener(Source.WXSHARE_UNINSTALL,this);
        // Child views are removed before destroy, any Throwable from destroy is swallowed, and the
        // field is cleared, which makes the timeout handler's null check skip.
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
     * 此方法用来处理，如果还有上一个页面，则返回上一个页面
     * 如果没有上一个页面，则返回到主页
     */
    public void goback() {
        // Steps back through the WebView history first; with no history left it selects tab 0 of
        // HomePageActivity.
        if (mShopWb.canGoBack()) {
            Log.e("返回键按下", "回到上一个界面");
            mShopWb.goBack();
        } else {
            Log.e("返回键被按下","收到回调" + Thread.currentThread().getId());
            hf.setTabSelection(0,true);
        }
    }
}
