package com.evtenor.activity;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evtenor.HFBaseActivity;

/**
 * 相册模板: the album page that the class feed's web page builds from its photos. The intent
 * carries the page address under "albumUrl" and the title under "title"; the page may change the
 * title through the JavaScriptInterface bridge.
 */
public class VelvoDexAlbumActivity extends HFBaseActivity {

    private WebView mWebView;

    @Override
    public int layoutResID() {
        return R.layout.activity_velvo_dex_album;
    }

    @Override
    public void initView() {
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setTitleText(title);
        }
        mWebView = (WebView) findViewById(R.id.velvo_dex_album_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.addJavascriptInterface(new JavaScriptInterface(), "JavaScriptInterface");
        mWebView.loadUrl(getIntent().getStringExtra("albumUrl"));
    }

    @Override
    public void onBackPressed() {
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

    public class JavaScriptInterface {

        @JavascriptInterface
        public void changeTitleContent(final String title) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setTitleText(title);
                }
            });
        }
    }
}
