/*
 * Loads the fortune page from ResManager in a WebView with JavaScript and DOM storage on. Back
 * steps through the page history before closing the screen.
 */
package com.evtenor.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evtenor.HFBaseActivity;
import com.evtenor.utils.res.ResManager;
import com.evtenor.utils.res.ResUrlType;

/**
 * 待入账: the user's income not yet credited, shown as the fortune web page for this user.
 */
public class MyForTuneActivity extends HFBaseActivity {

    private WebView mWebView;

    @Override
    public int layoutResID() {
        return R.layout.activity_my_for_tune;
    }

    @Override
    public void initView() {
        setTitleText("待入账");
        mWebView = (WebView) findViewById(R.id.my_for_tune_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(ResManager.getMyForTuneUrl(ResUrlType.MY_FORTUNE_URL));
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first, and closes the screen only from the first page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWebView.destroy();
    }
}
