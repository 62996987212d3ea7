/*
 * Shows the terms-of-use page bundled in the app's assets by loading it into a WebView when the
 * views are bound.
 */
package com.evtenor.activity;

import android.webkit.WebView;

import com.evtenor.HFBaseActivity;

public class EulaActivity extends HFBaseActivity {

    private WebView mWbContent;

    @Override
    public void initView() {
        setTitleText(getString(R.string.euda_titile));
        mWbContent = (WebView) findViewById(R.id.web_euda_text_content);
        mWbContent.loadUrl("file:///android_asset/terms_of_use.html");
    }

    @Override
    public int layoutResID() {
        return R.layout.euda;
    }

}
