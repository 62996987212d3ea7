/*
 * Takes a ticket for a lesson and tries both payment options. openCourse signs in and follows the
 * find tab to the lesson list. It opens the named lesson and waits until its class hours list the
 * teacher's row. The test picks an hour and a ticket type, checks the order's sum and number, and
 * goes on to payment. The first option ends in a toast that its client is missing, and the second
 * ends in a failure dialog.
 */
package com.evtenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.evtenor.activity.R;
import com.evtenor.activity.SocialClassPayActivity;
import com.evtenor.activity.SocialClassSelectTicketActivity;
import com.evtenor.activity.SocialClassSignUpInfoActivity;
import com.evtenor.activity.SocialClassroomDetailActivity;
import com.evtenor.netty.client.Client;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** A parent takes a ticket for a lesson; paying by WeChat or Alipay leaves it unpaid. */
@RunWith(RobolectricTestRunner.class)
public class BuyCourseTest {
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

    static AppHost openCourse(String mobile, String password, String course) throws Exception {
        AppHost host = new AppHost().signIn(mobile, password).tap(R.id.find_layout);
        assertTrue(host.runUntil(h -> h.current.findViewById(R.id.iv_social_class) != null, 5000));
        host.tap(R.id.iv_social_class);
        assertTrue(host.runUntil(h -> h.row(R.id.lv_social_class, course) != null, 10000));
        // The click goes to the row's ll_item view rather than to the row itself.
        host.row(R.id.lv_social_class, course).findViewById(R.id.ll_item).performClick();
        assertTrue(host.runUntil(h -> h.showing(SocialClassroomDetailActivity.class)
                && h.row(R.id.lv_class_hour, "王老师") != null, 10000));
        return host;
    }

    /**
     * True only for the latest dialog, while it is showing, and when its window contains the text.
     */
    private static boolean dialogShows(AppHost host, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && AppHost.find(dialog.getWindow().getDecorView(), text) != null;
    }

    @Test
    public void takesATicketAndPaymentLeavesItUnpaid() throws Exception {
        AppHost host = openCourse("13900000002", "parent123", "少儿创意绘画").tap(R.id.llayout_sign_up);
        assertTrue(host.runUntil(h -> h.showing(SocialClassSelectTicketActivity.class), 5000));
        // An hour and a ticket type must both be chosen before the order is submitted.
        host.tapRow(R.id.lv_class_hour, "王老师").tapRow(R.id.lv_ticket_type, "单次票")
                .tap(R.id.tv_campaign_submit_order);
        assertTrue(host.runUntil(h -> h.showing(SocialClassSignUpInfoActivity.class), 10000));
        // The sum is shown with a currency sign and two decimals.
        assertEquals("¥99.00", ((TextView) host.current.findViewById(R.id.tv_order_sum)).getText().toString());
        // The order number's value is not fixed, so only that it is non-empty is checked.
        assertTrue(((TextView) host.current.findViewById(R.id.tv_order_number)).getText().length() > 0);

        host.tap(R.id.tv_campaign_submit_order);
        assertTrue(host.runUntil(h -> h.showing(SocialClassPayActivity.class), 5000));
        // Each option is chosen first, then the same submit button is used to pay.
        host.tap(R.id.rl_wx_pay).tap(R.id.tv_campaign_submit_order);
        assertTrue(host.runUntil(h -> "您还未安装微信客户端".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Closes the dialog still open after the first attempt, before the second option is tried.
        ShadowDialog.getLatestDialog().dismiss();

        host.tap(R.id.rl_ali_pay).tap(R.id.tv_campaign_submit_order);
        // Up to 30 s for the second payment attempt to end in its failure dialog.
        assertTrue(host.runUntil(h -> dialogShows(h, "抱歉,交易失败~"), 30000));
    }
}
