/*
 * Checks a teacher's campaign screens. toSchoolCampaigns walks from the home screen to the school
 * campaign screen. From there, the order list is opened and filtered to finished orders. The test
 * then returns to the saved school screen and opens a campaign's participants, where only the
 * paying parent is listed. Finally it exports the roster: an address is typed into the dialog, and
 * the test expects a confirmation dialog. find locates the address field.
 */
package com.evtenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evtenor.activity.CampaignManageActivity;
import com.evtenor.activity.CampaignOrderListActivity;
import com.evtenor.activity.MyCampaignActivity;
import com.evtenor.activity.ParticipantManageActivity;
import com.evtenor.activity.R;
import com.evtenor.activity.SchoolCampaignActivity;
import com.evtenor.netty.client.Client;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;

/** The teacher's own campaign orders by status; as publisher she sees who takes part and mails the roster. */
@RunWith(RobolectricTestRunner.class)
public class CampaignOrderTest {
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

    /** From the home screen to the school campaign screen: 我的, 我的订单, 学校活动. */
    private static void toSchoolCampaigns(AppHost host) throws Exception {
        // Each runUntil waits for the next entry before its tap, since tap acts on host.current's
        // views.
        host.tap(R.id.mine_layout);
        assertTrue(host.runUntil(h -> h.current.findViewById(R.id.rl_my_orders) != null, 10000));
        host.tap(R.id.rl_my_orders);
        assertTrue(host.runUntil(h -> h.showing(MyCampaignActivity.class), 10000));
        host.tap(R.id.rl_campaign_manage);
        assertTrue(host.runUntil(h -> h.showing(SchoolCampaignActivity.class), 10000));
    }

    @Test
    public void showsOrdersParticipantsAndMailsRoster() throws Exception {
        AppHost host = new AppHost().signIn("13900000001", "teach123");
        toSchoolCampaigns(host);
        // Kept so the test can return here after the order list, since host.current moves on to
        // each new screen.
        Activity school = host.current;
        host.tap(R.id.rl_order_manage);
        // The first tab (全部) lists her orders as the screen opens; the 已完成 tab's page is not made yet.
        assertTrue(host.runUntil(h -> h.showing(CampaignOrderListActivity.class) && h.shows("春季郊游"), 10000));
        // Tapping the tab by its label builds that page, and its orders load then.
        host.tapText("已完成");
        // A finished order shows its campaign, ticket name and price on that tab.
        assertTrue(host.runUntil(h -> h.shows("春季郊游") && h.shows("门票") && h.shows("¥20.00"), 10000));

        // Set back by hand rather than by navigating back.
        host.current = school;
        host.tap(R.id.rl_campaign_manage);
        assertTrue(host.runUntil(h -> h.showing(CampaignManageActivity.class) && h.shows("周末手工课"), 10000));
        ListView list = (ListView) host.current.findViewById(R.id.lv_campaign);
        // Only rows laid out as children are searched, and every row whose name matches gets its
        // participant button clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tv_campaign_name);
            if (name != null && "周末手工课".equals(name.getText().toString())) {
                list.getChildAt(i).findViewById(R.id.rl_participant_manage).performClick();
            }
        }
        // The parent who paid takes part; the one who did not pay yet does not.
        assertTrue(host.runUntil(h -> h.showing(ParticipantManageActivity.class) && h.shows("王爸爸"), 10000));
        // Checked once right away, with no wait.
        assertTrue(!host.shows("李朵朵"));

        host.tap(R.id.tv_export);
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The address goes into the first EditText found in the dialog's window.
        find(ask.getWindow().getDecorView()).setText("wang@example.com");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A different dialog means the export answer has arrived.
        assertTrue(host.runUntil(h -> ShadowAlertDialog.getLatestAlertDialog() != ask, 10000));
        assertEquals("已发送到邮箱! 如遇到网络延迟,请耐心等待",
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private static EditText find(View view) {
        // The view itself is checked before its children, unlike findEdit in BabyBookTest, which
        // searches children first; null if none is found.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
