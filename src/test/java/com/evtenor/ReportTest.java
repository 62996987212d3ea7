/*
 * Opens the report screen from a deep link whose toUrl query parameter carries an encoded page
 * URL, after signing in a teacher. It checks that the web view loaded that URL with the user's id,
 * md5 password, account and name appended, and that the title became the one the page sets. It
 * also checks that the web view client loads a link to another page of the same site in the same
 * view.
 */
package com.evtenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.evtenor.activity.R;
import com.evtenor.activity.ReportActivity;
import com.evtenor.netty.client.Client;
import com.evtenor.utils.MyUserUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** The report page opens from a link with its toUrl, signed in as the user, and its page may retitle it. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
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

    @Test
    public void opensReportPageForTheUser() throws Exception {
        AppHost host = new AppHost().signIn("13900000001", "teach123");
        // toUrl is encoded so its own ? and = stay inside the one parameter;
        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from the application
        // context.
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class)
                .setData(Uri.parse("hf://report?toUrl=" + Uri.encode("http://127.0.0.1/report?batchId=501")))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        assertTrue(host.runUntil(h -> h.showing(ReportActivity.class), 10000));
        String url = ((com.tencent.smtt.sdk.WebView) host.current.findViewById(R.id.report_web)).getUrl();
        // Only the prefix is compared; the user name value after userName= is not checked.
        assertTrue(url, url.startsWith("http://127.0.0.1/report?batchId=501&userId=11&password="
                + MyUserUtil.getMd5PassWord() + "&userAccount=13900000001&userName="));
        assertEquals("报名审核", ((TextView) host.current.findViewById(R.id.hf_base_text_title)).getText().toString());

        // A link to another page of its site opens in it.
        com.tencent.smtt.sdk.WebView web = host.current.findViewById(R.id.report_web);
        // The client is called directly, as the web view would call it when a link is tapped.
        web.getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/report?batchId=502");
        assertEquals("http://127.0.0.1/report?batchId=502", web.getUrl());
    }
}
