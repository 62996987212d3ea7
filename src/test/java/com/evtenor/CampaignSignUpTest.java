/*
 * Drives the app under Robolectric against a backend started for each test, signing a parent in
 * and reaching the campaign list through the find tab. The shared signUp helper walks one campaign
 * from list row to detail, ticket choice, participant form and confirmation. The test then checks
 * the two outcomes: a free campaign lands on the success page, while the paid one reaches the
 * payment page. There, the WeChat option fails with a toast, and the order then shows up unpaid in
 * the order list.
 */
package com.evtenor;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.evtenor.activity.CampaignDetailActivity;
import com.evtenor.activity.CampaignListActivity;
import com.evtenor.activity.CampaignOrderListActivity;
import com.evtenor.activity.CampaignSelectTicketTypeActivity;
import com.evtenor.activity.CampaignSignUpInfoActivity;
import com.evtenor.activity.CampaignSignUpSuccessActivity;
import com.evtenor.activity.CampaignerInfoActivity;
import com.evtenor.activity.R;
import com.evtenor.activity.SocialClassPayActivity;
import com.evtenor.netty.client.Client;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** A parent signs up for a free campaign (done) and a paid one with three tickets (left unpaid: no WeChat). */
@RunWith(RobolectricTestRunner.class)
public class CampaignSignUpTest {
    /**
     * Set in setUp and closed in tearDown, so each test talks to its own backend.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = AppHost.startBackend();
    }

    @After
    public void tearDown() throws Exception {
        // Client.getInstance hands out one shared client, so its connection is dropped here and
        // the next test starts unconnected.
        Client.getInstance().disconnect();
        backend.close();
    }

    /**
     * Walks the tree depth-first, parent before children, appending each EditText in layout order;
     * signUp relies on this order to match form values to fields.
     */
    private static void collect(View view, List<EditText> out) {
        if (view instanceof EditText) {
            out.add((EditText) view);
        }
        // The instanceof test sits in the loop condition, so a leaf view runs the loop zero times.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** From the campaign list: opens the campaign at that row, takes tickets[i] tickets of type row i and fills the forms. */
    private static void signUp(AppHost host, Activity list, int row, int[] tickets, String... form) throws Exception {
        // A previous sign-up leaves host on a later page, so taps are pointed back at the list
        // before the row click.
        host.current = list;
        ((ListView) list.findViewById(R.id.lv_campaign)).performItemClick(null, row, row);
        assertTrue(host.runUntil(h -> h.showing(CampaignDetailActivity.class) && h.shows("王老师"), 10000));
        host.tap(R.id.llayout_sign_up);
        assertTrue(host.runUntil(h -> h.showing(CampaignSelectTicketTypeActivity.class), 10000));
        // Row i of the ticket list gets its counter's third child clicked tickets[i] times; with
        // {1, 2} that is one click in row 0 and two in row 1.
        for (int i = 0; i < tickets.length; i++) {
            ViewGroup counter = (ViewGroup) ((ListView) host.current.findViewById(R.id.lv_ticket_type)).getChildAt(i)
                    .findViewById(R.id.cv_counter);
            for (int n = 0; n < tickets[i]; n++) {
                counter.getChildAt(2).performClick();
            }
        }
        host.tap(R.id.tv_campaign_submit_order);
        assertTrue(host.runUntil(h -> h.showing(CampaignerInfoActivity.class), 10000));
        // Each form[i] goes into the i-th field found; the paid call passes six values, a name and
        // a phone for each of its three tickets, and more values than fields would throw.
        List<EditText> fields = new ArrayList<>();
        collect(host.current.findViewById(R.id.rlv_campaigner), fields);
        for (int i = 0; i < form.length; i++) {
            fields.get(i).setText(form[i]);
        }
        // The same submit id sits on each page, so one tap per page moves the flow on.
        host.tap(R.id.tv_campaign_submit_order);
        assertTrue(host.runUntil(h -> h.showing(CampaignSignUpInfoActivity.class), 10000));
        // This last tap is not awaited here; the caller waits for the page it leads to.
        host.tap(R.id.tv_campaign_submit_order);
    }

    @Test
    public void signsUpFreeAndPaid() throws Exception {
        AppHost host = new AppHost().signIn("13900000002", "parent123");
        host.tap(R.id.find_layout);
        assertTrue(host.runUntil(h -> h.current.findViewById(R.id.iv_school_campaign) != null, 10000));
        host.tap(R.id.iv_school_campaign);
        // Five rows must be loaded before signUp's row positions 2 and 3 point at the intended
        // campaigns.
        assertTrue(host.runUntil(h -> h.showing(CampaignListActivity.class)
                && ((ListView) h.current.findViewById(R.id.lv_campaign)).getCount() == 5, 10000));
        // Kept so each signUp call can start from the list again.
        Activity list = host.current;

        // Position 3 with one ticket of its only type, so one name and phone fill the form.
        signUp(host, list, 3, new int[] {1}, "王爸爸", "13900000002");
        assertTrue(host.runUntil(h -> h.showing(CampaignSignUpSuccessActivity.class) && h.shows("亲子运动会"), 10000));

        // One adult and two child tickets: 30 + 2 x 15.
        signUp(host, list, 2, new int[] {1, 2}, "王爸爸", "13900000002", "王小明", "13900000002", "王小红", "13900000002");
        // The paid sign-up stops at the payment page, which must show the order total.
        assertTrue(host.runUntil(h -> h.showing(SocialClassPayActivity.class) && h.shows("¥60.00"), 10000));
        host.tap(R.id.rl_wx_pay).tap(R.id.tv_campaign_submit_order);
        // ShadowToast records toasts, so the latest toast's text shows the payment attempt failed.
        assertTrue(host.runUntil(h -> "您还未安装微信客户端".equals(ShadowToast.getTextOfLatestToast()), 10000));

        // The unpaid order is found under its tab, carrying the same total and the 1 + 2 = 3
        // tickets chosen.
        host.open(CampaignOrderListActivity.class).tapText("待付款");
        assertTrue(host.runUntil(h -> h.shows("周末手工课") && h.shows("待支付") && h.shows("¥60.00")
                && h.shows("共3张票"), 10000));
    }
}
