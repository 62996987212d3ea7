/*
 * Shows a web page in a Tencent X5 WebView, built from the toUrl query parameter of the launching
 * intent's data URI plus the stored user's id, password hash, account, encoded name and icon.
 * Navigation inside the page goes through shouldOverrideUrlLoading, which sends .mp4 links to an
 * external video player and loads only links on the same host as the start URL. Page start and
 * finish show and hide a progress dialog. The page can call back into the activity through the
 * object registered as "android" to change the title or close the screen.
 */
package com.evtenor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.evtenor.HFBaseActivity;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.view.CustomProgressDialog;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 报名审核
 */
public class ReportActivity extends HFBaseActivity {
    private String TAG = "ReportActivity";
    private WebView webView;
    private CustomProgressDialog dialog;
    private String encode;

    @Override
    public int layoutResID() {
        return R.layout.report_activity;
    }

    private String url;

    @Override
    public void initView() {
        Intent intent = getIntent();
        Uri data = intent.getData();
        try {
            // The user name is URL-encoded so it can sit in the query string; if encoding fails,
            // encode stays null and is appended as the text "null".
            encode = URLEncoder.encode(MyUserUtil.getUserName(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (data != null) {
            // The appended parameters begin with "&", so toUrl is expected to already contain a
            // query part.
            url = data.getQueryParameter("toUrl");
            // Uses the stored MD5 password when one exists, and otherwise the value from
            // getWxMd5PassWord; all other parameters are the same in both branches.
            if (!TextUtils.isEmpty(MyUserUtil.getMd5PassWord()) && MyUserUtil.getMd5PassWord() != null) {
                url = url + "&userId="
                        + MyUserUtil.getUserId()
                        + "&password="
                        + MyUserUtil.getMd5PassWord()
                        + "&userAccount="
                        + MyUserUtil.getAccount()
                        + "&userName="
                        + encode
                        + "&userIcon=" + MyUserUtil.getIconUrl();
            } else {
                url =
                        url + "&userId="
                                + MyUserUtil.getUserId()// 用户id
                                + "&password="
                                + MyUserUtil.getWxMd5PassWord()// 已进行MD5加密后的密码
                                + "&userAccount="
                                + MyUserUtil.getAccount()// 用户账号
                                + "&userName="
                                + encode// 用户名，已进行UTF-8编码
                                + "&userIcon=" + MyUserUtil.getIconUrl();
            }

        }
        setTitleText("报名审核");
        webView = (WebView) findViewById(R.id.report_web);
        WebSettings s = webView.getSettings();
        s.setCacheMode(WebSettings.LOAD_DEFAULT);//使用默认 缓存方式
        s.setLoadsImagesAutomatically(true); //支持自动加载图片
        s.setLoadWithOverviewMode(true); //适应屏幕
        s.setJavaScriptEnabled(true);
        s.setUseWideViewPort(true);
        s.setDomStorageEnabled(true);
        s.setPluginState(WebSettings.PluginState.ON);
        s.setJavaScriptCanOpenWindowsAutomatically(true);
        //支持缩放
        s.setSupportZoom(true);
        s.setBuiltInZoomControls(false);//隐藏缩放按钮
        // Loads the built URL, and each later link from the page passes through the client set
        // below.
        webView.loadUrl(url);
        // Page script reaches the ChangeText methods as window.android.
        webView.addJavascriptInterface(new ChangeText(this), "android");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("wode wngzhzi ", url);
                // Video links ending in .mp4 or .MP4 are handed to any app that can view video
                // instead of being played in the page.
                if (url.endsWith(".mp4") || url.endsWith(".MP4")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(url), "video/*");
                    startActivity(intent);
                } else if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(ReportActivity.this.url).getHost())) {
                    // 本站链接在本页打开；其他站点的页面不加载，不让它们调用页面接口
                    view.loadUrl(url);
                }

                // Always returns true, so the WebView never navigates on its own; only links
                // loaded explicitly above are opened.
                return true;
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
                showLoadingProgressDialog();
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                dismissProgressDialog();
            }
        });
    }

    /**
     * Shows a toast on each page start; the dialog is created once and reused for later pages.
     */
    public void showLoadingProgressDialog() {
        T.showShort(this, getString(R.string.under_loading));
        if (dialog == null) {
            dialog = CustomProgressDialog.createDialog(this);
        }
        dialog.show();
    }

    public void dismissProgressDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog does not outlive the activity's window.
        dismissProgressDialog();
        super.onDestroy();
    }

    private class ChangeText {

        private Context context;

        /** Instantiate the interface and set the context */

        public ChangeText(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void changeTitleContent(final String str) {
            Log.e(TAG, str);
            // Lets the page set the activity title from its own content.
            setTitleText(str);
        }

        @JavascriptInterface
        public void switchToClassCircleFromJS() {
            // Lets the page close this screen and return to the previous one.
            finish();
        }
    }
}
