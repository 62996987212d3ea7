/*
 * Signs in as a teacher and reads the wallet screen. From it, the bills, completed withdrawals and
 * not-yet-credited income screens open in turn. Between screens the host is pointed back at the
 * kept wallet activity so the next tap lands on it. The income page is a WebView, so its URL is
 * fetched directly to check the text. A list screen that nothing else opens is started by hand.
 */
package com.evtenor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.evtenor.activity.CashSucceedBillListActivity;
import com.evtenor.activity.MyBillListActivity;
import com.evtenor.activity.MyForTuneActivity;
import com.evtenor.activity.MyWalletActivity;
import com.evtenor.activity.R;
import com.evtenor.activity.ToBeConfirmedBillListActivity;
import com.evtenor.netty.client.Client;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;

/** The teacher's balance, flowers, bills, withdrawals paid out and income not yet credited. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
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
    public void showsBalanceAndBills() throws Exception {
        AppHost host = new AppHost().signIn("13900000001", "teach123");
        host.tap(R.id.mine_layout);
        assertTrue(host.runUntil(h -> h.current.findViewById(R.id.rl_my_wallet) != null, 10000));
        host.tap(R.id.rl_my_wallet);
        // Both the balance 150.00 and the count 6 must show.
        assertTrue(host.runUntil(h -> h.showing(MyWalletActivity.class) && h.shows("150.00") && h.shows("6"), 10000));
        Activity wallet = host.current;

        host.tap(R.id.rl_my_bills);
        assertTrue(host.runUntil(h -> h.showing(MyBillListActivity.class) && h.shows("周末手工课报名费")
                && h.shows("+30.00") && h.shows("-20.00") && h.shows("春季郊游报名费"), 10000));

        // The bill list stays on top, so host.current is reset by hand before tapping the wallet's
        // next row.
        host.current = wallet;
        host.tap(R.id.rl_completed_withdrawals);
        assertTrue(host.runUntil(h -> h.showing(CashSucceedBillListActivity.class) && h.shows("提现到支付宝"), 10000));
        // Withdrawals only: the income bill shown in the full list must be absent.
        assertTrue(!host.shows("春季郊游报名费"));

        host.current = wallet;
        host.tap(R.id.rl_to_be_confirmed);
        assertTrue(host.runUntil(h -> h.showing(MyForTuneActivity.class), 10000));
        String url = shadowOf((WebView) host.current.findViewById(R.id.my_for_tune_webview)).getLastLoadedUrl();
        // The shadow WebView records the loaded URL without fetching it, so the page is read over
        // HTTP here.
        try (InputStream page = new URL(url).openStream()) {
            String text = new String(page.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(text, text.contains("周末手工课报名费 30.00元") && !text.contains("春季郊游"));
        }

        // The same income as a list: no screen of the app opens this one.
        host.open(ToBeConfirmedBillListActivity.class);
        assertTrue(host.runUntil(h -> h.shows("周末手工课报名费") && !h.shows("提现到支付宝"), 10000));
    }
}
