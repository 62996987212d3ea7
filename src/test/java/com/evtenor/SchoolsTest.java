/*
 * Signs in a teacher against a backend started in the test, opens My School from the mine tab and
 * checks the school's synopsis. It then returns to the home page and opens the create-school flow.
 * The create page's web view must point at a path ending in the account, and fetching that URL
 * must return a page with the create-school heading.
 */
package com.evtenor;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.evtenor.activity.CreateSchoolActivity2;
import com.evtenor.activity.GreateSchool_Preapar;
import com.evtenor.activity.HomePageActivity;
import com.evtenor.activity.MySchoolActivity;
import com.evtenor.activity.MySchoolInfoActivity;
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

/** A teacher views her school's details and opens the create-school page. */
@RunWith(RobolectricTestRunner.class)
public class SchoolsTest {
    private BackendServer backend;

    @After
    public void tearDown() throws Exception {
        Client.getInstance().disconnect();
        backend.close();
    }

    @Test
    public void viewsOwnSchoolAndOpensCreateSchoolPage() throws Exception {
        backend = AppHost.startBackend();
        AppHost host = new AppHost().signIn("13900000001", "teach123");
        // Kept so that backTo can return to this activity after the school screens.
        HomePageActivity home = (HomePageActivity) host.current;
        host.tap(R.id.mine_layout);
        assertTrue(host.runUntil(h -> h.current.findViewById(R.id.rl_my_school) != null, 10000));
        host.tap(R.id.rl_my_school);
        // The wait also needs the school row, so the list has loaded before it is tapped.
        assertTrue(host.runUntil(h -> h.showing(MySchoolActivity.class) && h.rowOf(R.id.my_school_listView, "阳光幼儿园") >= 0, 10000));
        host.tapRow(R.id.my_school_listView, "阳光幼儿园");
        assertTrue(host.runUntil(h -> h.showing(MySchoolInfoActivity.class) && ((TextView) h.current
                .findViewById(R.id.school_synopsis)).getText().toString().startsWith("阳光幼儿园创办于2005年"), 10000));

        // set_create_school is tapped on the home page that backTo returned to.
        host.backTo(home).tap(R.id.set_create_school);
        assertTrue(host.runUntil(h -> h.showing(GreateSchool_Preapar.class) && h.rowOf(R.id.school_list, "阳光幼儿园") >= 0, 10000));
        host.tap(R.id.create_school_iv);
        assertTrue(host.runUntil(h -> h.showing(CreateSchoolActivity2.class), 10000));
        String url = ((com.tencent.smtt.sdk.WebView) host.current.findViewById(R.id.create_school_webview)).getUrl();
        // The path ends with the signed-in account, 13900000001.
        assertTrue(url, url.endsWith("/pages/school/13900000001"));
        // Fetches the same URL to check that the server serves the create-school page.
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("创建学校"));
        }
    }
}
