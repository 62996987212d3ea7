/*
 * Loads the page for the id in "uri" through ResManager, inside a WebView with JavaScript on.
 * Links open in the same view. The view is destroyed with the activity.
 */
package com.evtenor.activity;

import android.text.TextUtils;

import com.evtenor.HFBaseActivity;
import com.evtenor.utils.res.ResManager;
import com.evtenor.utils.res.ResUrlType;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 新闻详情: shows one kindergarten news page. The intent carries the title under "title" and the
 * news id, as text, under "uri".
 */
public class DescriptionActivity extends HFBaseActivity {

    private WebView mDescription;

    @Override
    public int layoutResID() {
        return R.layout.description_activity;
    }

    @Override
    public void initView() {
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setTitleText(title);
        }
        mDescription = (WebView) findViewById(R.id.description);
        mDescription.getSettings().setJavaScriptEnabled(true);
        mDescription.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        String uri = getIntent().getStringExtra("uri");
        if (!TextUtils.isEmpty(uri)) {
            // "uri" must hold a decimal id, because parseInt throws otherwise. A missing or empty
            // "uri" leaves the page blank.
            mDescription.loadUrl(ResManager.getdownLoadHtml(ResUrlType.AD_GET, Integer.parseInt(uri)));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDescription.destroy();
    }
}
