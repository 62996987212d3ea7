/*
 * Shows the class-management web page in a com.tencent.smtt WebView and covers each page load with
 * a progress dialog. initView builds the page address from the configured class-manager base URL,
 * the school id passed in the launching intent and the current user id. It then configures the
 * WebView, starts loading and attaches a client whose page-start and page-finish callbacks show
 * and hide the dialog. onDestroy hides the dialog one last time.
 */
package com.evtenor.activity;

import android.graphics.Bitmap;
import android.util.Log;

import com.evtenor.HFBaseActivity;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.res.ResManager;
import com.evtenor.utils.res.ResUrlType;
import com.evtenor.view.CustomProgressDialog;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class Class_Manger_Activity extends HFBaseActivity {


    private CustomProgressDialog dialog;
    private WebView webView;

    @Override
    public int layoutResID() {
        return R.layout.class_manger_activity;
    }

    @Override
    public void initView() {
        setTitleText("班级管理");
        // A caller that omits the "schoolId" extra gets 0, and that 0 is sent in the query
        // unchanged.
        int schoolId = getIntent().getIntExtra("schoolId", 0);
      String classUrl = ResManager.getUpAndDownLoadUrl(ResUrlType.CLASS_MANAGER_URL);
        // The base URL must not already carry a query, because "?" is appended directly; for
        // example, schoolId 12 gives base + "?schoolId=12&userId=" + the current user id.
        StringBuilder sb = new StringBuilder();
        sb.append(classUrl);
        sb.append("?schoolId=");
        sb.append(schoolId);
        sb.append("&userId=");
        sb.append(MyUserUtil.getUserId());

        String url = sb.toString();
        // 根据传进来的url 加载webView
        Log.e("我要的班级地址", url);
        webView = (WebView) findViewById(R.id.class_webview);


        WebSettings settings = webView.getSettings();
        //设置WebView不使用缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLoadsImagesAutomatically(true);
        // Wide-viewport and overview mode together lay the page out at its declared viewport width
        // and scale it to fit the screen.
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);
        // JavaScript, DOM storage and script-opened windows are enabled because the page is driven
        // by its own scripts.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);

        webView.loadUrl(url);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Runs for every page start, including navigations the page starts itself, so the
                // dialog reappears on each in-page navigation.
                showLoadingProgressDialog();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissProgressDialog();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the navigations the page itself starts,
                // so links and forms inside the page open here.
                return false;
            }
        });
    }

    /**
     * Each call shows a toast; the dialog is created on first use and reused after that, so one
     * instance is shown and dismissed repeatedly.
     */
    public void showLoadingProgressDialog() {
        com.evtenor.utils.T.showShort(this, getString(R.string.under_loading));
        if (dialog == null) {
            dialog = CustomProgressDialog.createDialog(this);
        }
        dialog.show();
    }

    public void dismissProgressDialog() {
        // Also called while the activity is going away, so the dialog window is not leaked.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy() keeps the dialog from outliving its window.
        dismissProgressDialog();
        super.onDestroy();
    }

}
