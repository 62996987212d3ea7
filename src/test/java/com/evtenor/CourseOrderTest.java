/*
 * Signs in as a parent and walks from the mine tab through my orders to the course order list. It
 * then checks the all and unpaid tabs, a paid order's status, fee and detail screen, and the price
 * on the payment screen for an unpaid order. orderRow and openOrders are static so CourseSignTest
 * can reuse them. orderRow reads the list through its adapter rather than the screen, and returns
 * null until the tab's fragment has a view and an adapter, so callers poll it inside runUntil.
 */
package com.evtenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evtenor.activity.MyCampaignActivity;
import com.evtenor.activity.R;
import com.evtenor.activity.SocialClassOrderDetailActivity;
import com.evtenor.activity.SocialClassOrderListActivity;
import com.evtenor.activity.SocialClassPayActivity;
import com.evtenor.activity.fragment.AllSocialClassOrderFragment;
import com.evtenor.activity.fragment.UnpaidSocialClassOrderFragment;
import com.evtenor.netty.client.Client;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** A parent's course orders, all and by state, an order's detail and paying an unpaid one. */
@RunWith(RobolectricTestRunner.class)
public class CourseOrderTest {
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

    /** The row showing the text in the order list of that tab (the tabs' lists share one id). */
    static View orderRow(AppHost host, Class<? extends Fragment> tab, String text) {
        // Scans every fragment of the current activity, which must be a FragmentActivity or the
        // cast throws; only fragments of the given tab class that already have a view are
        // searched.
        for (Fragment f : ((FragmentActivity) host.current).getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f) && f.getView() != null) {
                AdapterView<?> list = f.getView().findViewById(R.id.lv_album_order);
                // The adapter is checked on each pass, so an unfilled list yields no rows instead
                // of a null dereference; each row is built by getView with no view to reuse.
                for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                    View row = list.getAdapter().getView(i, null, list);
                    if (AppHost.find(row, text) != null) {
                        return row;
                    }
                }
            }
        }
        // Null means no fragment of that tab class shows the text yet.
        return null;
    }

    /**
     * Signs in, then walks mine, my orders and order management, asserting each screen within five
     * seconds; returns the host left on the order list.
     */
    static AppHost openOrders(String mobile, String password) throws Exception {
        AppHost host = new AppHost().signIn(mobile, password).tap(R.id.mine_layout);
        assertTrue(host.runUntil(h -> h.current.findViewById(R.id.rl_my_orders) != null, 5000));
        host.tap(R.id.rl_my_orders);
        assertTrue(host.runUntil(h -> h.showing(MyCampaignActivity.class), 5000));
        host.tap(R.id.rl_order_manage);
        assertTrue(host.runUntil(h -> h.showing(SocialClassOrderListActivity.class), 5000));
        return host;
    }

    @Test
    public void listsOrdersByStateShowsDetailAndOpensPayment() throws Exception {
        AppHost host = openOrders("13900000002", "parent123");
        // The all tab must hold both orders before the unpaid tab is checked.
        assertTrue(host.runUntil(h -> orderRow(h, AllSocialClassOrderFragment.class, "在水里和宝宝一起玩") != null
                && orderRow(h, AllSocialClassOrderFragment.class, "认识乐器，跟着节奏唱跳") != null, 10000));
        assertTrue(host.runUntil(h -> orderRow(h, UnpaidSocialClassOrderFragment.class, "认识乐器，跟着节奏唱跳") != null, 10000));
        // Checked only after the unpaid tab has shown the other order, so an empty, not yet loaded
        // list cannot pass this.
        assertNull(orderRow(host, UnpaidSocialClassOrderFragment.class, "在水里和宝宝一起玩"));
        View paid = orderRow(host, AllSocialClassOrderFragment.class, "在水里和宝宝一起玩");
        assertEquals("待完成", ((TextView) paid.findViewById(R.id.tv_social_class_status)).getText().toString());
        assertEquals("实付款:¥128.00", ((TextView) paid.findViewById(R.id.tv_order_fee)).getText().toString());

        // The detail opens from the row's item view; its title shows the course name, which
        // differs from the row text used to find the order.
        paid.findViewById(R.id.rl_item).performClick();
        assertTrue(host.runUntil(h -> h.showing(SocialClassOrderDetailActivity.class)
                && "亲子游泳".equals(((TextView) h.current.findViewById(R.id.tv_class_name)).getText().toString()), 10000));
        assertEquals("¥128.00", ((TextView) host.current.findViewById(R.id.tv_ticket_price)).getText().toString());
        assertTrue(((TextView) host.current.findViewById(R.id.tv_class_start_time)).getText().length() > 0);
        assertTrue(((TextView) host.current.findViewById(R.id.tv_pay_time)).getText().length() > 0);

        // After going back, the unpaid row is read at once, without polling.
        host.back();
        View unpaid = orderRow(host, UnpaidSocialClassOrderFragment.class, "认识乐器，跟着节奏唱跳");
        assertNotNull(unpaid);
        unpaid.findViewById(R.id.tv_pay).performClick();
        assertTrue(host.runUntil(h -> h.showing(SocialClassPayActivity.class), 5000));
        // 88.00 here, against 128.00 for the paid order, shows the pay screen takes the price of
        // the order that was tapped.
        assertEquals("¥88.00", ((TextView) host.current.findViewById(R.id.tv_ticket_price)).getText().toString());
    }
}
