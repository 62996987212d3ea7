/*
 * Runs one parent's flower flow end to end: giving one flower to a class photo, trying to buy
 * flowers, checking the log, cashing five in, and confirming the wallet count. It then asks the
 * backend to give more flowers than remain. Later steps leave other screens current. openWallet
 * therefore points host.current back at the saved home screen before tapping. The wallet screen is
 * saved too and reassigned, so its rows can be tapped again without reopening it.
 */
package com.evtenor;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evtenor.activity.BuyFlowerActivity;
import com.evtenor.activity.ClassSocialCommentActivity;
import com.evtenor.activity.FlowerWithdrawalsActivity;
import com.evtenor.activity.MyWalletActivity;
import com.evtenor.activity.R;
import com.evtenor.activity.SocialClassPayActivity;
import com.evtenor.activity.TipLogListActivity;
import com.evtenor.event.EventCenter;
import com.evtenor.event.Source;
import com.evtenor.event.parse.TipGiveParse;
import com.evtenor.netty.client.Client;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** A parent's flowers: giving one to a teacher's class photo, buying stays unpaid (no WeChat), the log, cashing in. */
@RunWith(RobolectricTestRunner.class)
public class FlowerTest {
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

    private static Activity openWallet(AppHost host, Activity home, String flowers) throws Exception {
        // Pointing host.current back at the home screen makes the next tap and wait act on it.
        host.current = home;
        host.tap(R.id.mine_layout);
        assertTrue(host.runUntil(h -> h.current.findViewById(R.id.rl_my_wallet) != null, 10000));
        host.tap(R.id.rl_my_wallet);
        // The flower count is awaited as shown text, so a wrong count only fails after the full
        // ten seconds.
        assertTrue(host.runUntil(h -> h.showing(MyWalletActivity.class) && h.shows(flowers), 10000));
        return host.current;
    }

    @Test
    public void buysGivesLogsAndCashesFlowers() throws Exception {
        AppHost host = new AppHost().signIn("13900000002", "parent123");
        Activity home = host.current;
        // One flower for 王老师's class photo, from its big photo in the class feed.
        assertTrue("feed", host.runUntil(h -> ClassFeedTest.row(h, "春游") != null, 20000));
        ClassFeedTest.row(host, "春游").findViewById(R.id.first_image).performClick();
        assertTrue(host.runUntil(h -> h.showing(ClassSocialCommentActivity.class), 10000));
        host.tap(R.id.class_social_rel_detail);
        assertTrue(host.runUntil(h -> "1".equals(ClassFeedTest.text(h.current.getWindow().getDecorView(),
                R.id.class_comment_text_red)), 10000));
        host.backTo(home);
        // Nineteen: one fewer than the starting count of twenty, after the flower given above.
        Activity wallet = openWallet(host, home, "19");

        host.tap(R.id.rl_flowers);
        assertTrue(host.runUntil(h -> h.showing(BuyFlowerActivity.class), 10000));
        host.tap(R.id.tv_buy);
        assertTrue(host.runUntil(h -> h.showing(SocialClassPayActivity.class) && h.shows("¥10.00"), 10000));
        // Picks WeChat pay and submits; the expected outcome is the toast about the missing
        // client, not a payment.
        host.tap(R.id.rl_wx_pay).tap(R.id.tv_campaign_submit_order);
        assertTrue(host.runUntil(h -> "您还未安装微信客户端".equals(ShadowToast.getTextOfLatestToast()), 10000));

        // The wallet activity is still alive behind the later screens, so it is made current again
        // instead of being reopened.
        host.current = wallet;
        host.tap(R.id.rl_flower_log);
        // The log opens on its received view, empty for this parent, with the given count of one
        // also on screen.
        assertTrue(host.runUntil(h -> h.showing(TipLogListActivity.class) && h.shows("还没有收到小红花呢~")
                && h.shows("1朵"), 10000));
        host.tap(R.id.ll_give_flower);
        assertTrue(host.runUntil(h -> h.shows("王老师") && h.shows("x1"), 10000));

        host.current = wallet;
        host.tap(R.id.rl_flower_withdrawals);
        assertTrue(host.runUntil(h -> h.showing(FlowerWithdrawalsActivity.class), 10000));
        // The value 4.00 is checked right after typing, with no wait: five flowers at 0.80 each.
        host.type(R.id.edit_withdrawals_flower, "5");
        assertTrue(host.shows("4.00元"));
        host.tap(R.id.tv_withdrawals);
        assertTrue(host.runUntil(h -> "红花变现成功".equals(ShadowToast.getTextOfLatestToast()), 10000));

        // Back out of the wallet and open it again: 20 - 1 given - 5 cashed, and 5 x 0.80 元.
        wallet.onBackPressed();
        openWallet(host, home, "14");
        // The cashed 4.00 must also show on the reopened wallet.
        assertTrue(host.shows("4.00"));

        // More flowers than are left: refused, and the photo screens offer to buy some (event 10251).
        boolean[] refused = {false};
        // The listener flips a one-element array because a lambda can only capture effectively
        // final locals.
        EventCenter.addEventUpdateListener(Source.GIVE_TIP_NOT_ENOUGH, event -> refused[0] = true);
        // Fifteen flowers are asked for against the fourteen left.
        TipGiveParse.getInstance(host.current).tipGive(301, 15);
        assertTrue(host.runUntil(h -> refused[0], 10000));
    }
}
