/*
 * Signs in as a parent and opens the shop, whose WebView must load a page from the local backend
 * carrying the account and a password. The page's JavaScript interface is then called directly, as
 * the page's script would. These calls set the title and function button and request a share, a
 * WeChat order and an Alipay order. Each answer comes back as a javascript: URL loaded into the
 * same WebView. Links are checked for where they open, and the album screen must load the shop
 * page with its template id.
 */
package com.evtenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.evtenor.activity.AlbumDetailActivity;
import com.evtenor.activity.R;
import com.evtenor.activity.ShopActivity;
import com.evtenor.netty.client.Client;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;

/** The shop and album pages load from the backend's web server; the pages' JS bridge answers. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = AppHost.startBackend();
    }

    @After
    public void tearDown() throws Exception {
        Client.getInstance().disconnect();
        backend.close();
    }

    /**
     * Both the shop and album screens show their page in a view with this id, so one helper serves
     * both.
     */
    private static String lastUrl(AppHost host) {
        return shadowOf((WebView) host.current.findViewById(R.id.shop_webview)).getLastLoadedUrl();
    }

    @Test
    public void loadsPagesAndAnswersTheBridge() throws Exception {
        AppHost host = new AppHost().signIn("13900000002", "parent123").open(ShopActivity.class);
        String url = lastUrl(host);
        // The URL must hold the signed-in account and a word-character pwd, on whatever port the
        // backend chose.
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+/pages/shop\\?account=13900000002&pwd=\\w+"));
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("JavaScriptInterface.bulidWXOrderFromJS"));

        // what the page's script calls
        ShopActivity.JavaScriptInterface js = (ShopActivity.JavaScriptInterface) shadowOf(
                (WebView) host.current.findViewById(R.id.shop_webview)).getJavascriptInterface("JavaScriptInterface");
        js.changeTitleContent("家长商城");
        js.setFunctionBtnText("分享");
        js.setFunctionBtnCallBack("share");
        js.showFunctionBtn();
        // Gives the UI 200 ms to apply the bridge calls before the title and button are read.
        host.runUntil(h -> false, 200);
        assertEquals("家长商城", ((TextView) host.current.findViewById(R.id.hf_base_text_title)).getText().toString());
        assertTrue(AppHost.find(host.current.getWindow().getDecorView(), "分享").isShown());
        ((com.evtenor.HFBaseActivity) host.current).getRightLin().performClick();
        // Tapping the function button loads a call of the callback name set above, share.
        assertTrue(host.runUntil(h -> "javascript:share()".equals(lastUrl(h)), 5000));

        js.sceneShare2WXFromJS("{\"title\":\"家长商城\",\"desc\":\"成长相册冲印\",\"img_url\":\"\",\"share_url\":\"" + url
                + "\",\"flag\":0,\"functionName\":\"shareResult\"}");
        // The share answer calls the given functionName with 3333 in its arguments, and the
        // not-installed toast shows.
        assertTrue(host.runUntil(h -> lastUrl(h).startsWith("javascript:shareResult(") && lastUrl(h).contains("3333"), 5000));
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        js.bulidWXOrderFromJS("{\"appid\":\"YOUR_WX_APP_ID\",\"partnerid\":\"1900000001\",\"prepayid\":\"\",\"_package\":"
                + "\"Sign=WXPay\",\"noncestr\":\"\",\"timestamp\":\"\",\"sign\":\"\",\"functionName\":\"payResult\"}");
        // The WeChat order is answered through payResult, also with 3333.
        assertTrue(host.runUntil(h -> lastUrl(h).startsWith("javascript:payResult(") && lastUrl(h).contains("3333"), 5000));
        js.bulidAlipayOrderFromJS("{\"functionName\":\"payResult\",\"orderInfo\":\"app_id=2021000000000001&method=alipay.trade.app.pay\"}");
        // The Alipay answer is waited on for up to 30 s and carries 5555.
        assertTrue(host.runUntil(h -> lastUrl(h).startsWith("javascript:payResult(") && lastUrl(h).contains("5555"), 30000));

        // A link to another site opens outside the page that holds the bridge; one of the shop's own loads in it.
        WebView web = host.current.findViewById(R.id.shop_webview);
        String shown = lastUrl(host);
        // An outside link is not loaded: the shown URL stays, and an activity starts with that
        // link as its data.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://outside.example/page");
        assertEquals(shown, lastUrl(host));
        assertEquals("http://outside.example/page", shadowOf(host.current).getNextStartedActivity().getDataString());
        // A link under the shop's own URL loads into the WebView.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url + "&tab=2");
        assertEquals(url + "&tab=2", lastUrl(host));

        host.back();
        host.current.startActivity(new Intent(host.current, AlbumDetailActivity.class).putExtra("albumId", 7));
        assertTrue(host.runUntil(h -> h.showing(AlbumDetailActivity.class), 5000));
        // albumId 7 passed in appears as tplId=7 on the shop page URL.
        assertTrue(lastUrl(host), lastUrl(host).matches("http://127\\.0\\.0\\.1:\\d+/pages/shop\\?account=.*&tplId=7"));
    }
}
