/*
 * Browses a kindergarten from the login screen against a backend the test starts. It picks city,
 * district and school, waits for the brief page to show the address and phone, finds one news
 * title and taps another. On the description screen, webView() searches the view tree for the
 * WebView, and the test fetches the URL it last loaded to check that the served page holds the
 * news text.
 */
package com.evtenor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evtenor.activity.DescriptionActivity;
import com.evtenor.activity.LoginSchoolBriefActivity;
import com.evtenor.activity.R;
import com.evtenor.netty.client.Client;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;

/** A kindergarten's page shows its details and news; a news item opens its page, which the server serves. */
@RunWith(RobolectricTestRunner.class)
public class SchoolNewsTest {
    private BackendServer backend;

    @After
    public void tearDown() throws Exception {
        Client.getInstance().disconnect();
        backend.close();
    }

    private static WebView webView(View view) {
        // Depth first, with children searched before the view itself; the first WebView in child
        // order is returned, and a view that is not a group skips the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        // A WebView that is itself a ViewGroup is returned only if none of its children is a
        // WebView.
        return view instanceof WebView ? (WebView) view : null;
    }

    @Test
    public void showsKindergartenDetailsAndNews() throws Exception {
        backend = AppHost.startBackend();
        AppHost host = new AppHost().launchToLogin();
        // Each tapRow acts on the list shown after the previous tap: city, then district, then
        // school.
        host.tap(R.id.login_select_school).tapRow(R.id.city_lvcity, "北京市").tapRow(R.id.country_lvcountry, "朝阳区")
                .tapRow(R.id.login_school_select_listView, "阳光幼儿园");
        assertTrue(host.runUntil(h -> h.showing(LoginSchoolBriefActivity.class)
                && AppHost.find(h.current.findViewById(R.id.login_brief_school_adress), "北京市朝阳区阳光路1号") != null
                && AppHost.find(h.current.findViewById(R.id.login_brief_school_phone), "010-65000001") != null, 10000));
        // Checked without waiting, once the brief page has shown its address and phone.
        assertTrue(host.rowOf(R.id.login_news_state_listView, "春季运动会通知") >= 0);
        host.tapRow(R.id.login_news_state_listView, "开学典礼");
        assertTrue(host.runUntil(h -> h.showing(DescriptionActivity.class), 10000));

        WebView page = webView(host.current.getWindow().getDecorView());
        assertNotNull(page);
        // A Robolectric WebView does not fetch pages, so the last loaded URL is fetched here to
        // check the server's content.
        try (InputStream in = new URL(shadowOf(page).getLastLoadedUrl()).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("九月一日举行开学典礼"));
        }
    }
}
