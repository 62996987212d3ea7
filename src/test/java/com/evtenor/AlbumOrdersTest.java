/*
 * Signs in a parent account, opens the album order list directly, and waits for orders in three
 * states: photos not selected, shipped and not shot. It pulls up the empty unpaid tab, confirms
 * receipt of the shipped order through its dialog, and waits for a completed row. It then selects
 * two of three photos for the order awaiting selection and submits. Finally it resumes the list by
 * hand, expects that order to move to the waiting-to-be-made state, and opens its detail to check
 * the order number, state and address.
 */
package com.evtenor;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.evtenor.activity.AlbumOrderDetailActivity;
import com.evtenor.activity.AlbumOrderListActivity;
import com.evtenor.activity.AlbumSelectActivity;
import com.evtenor.activity.R;
import com.evtenor.activity.fragment.UnpaidAlbumOrderFragment;
import com.evtenor.netty.client.Client;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** 王爸爸's album orders: he confirms one received, picks the photos of another, reads its detail. */
@RunWith(RobolectricTestRunner.class)
public class AlbumOrdersTest {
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

    /** The row of the (first) order list that shows that text, as its adapter makes it. */
    static View row(Activity screen, String text) {
        // Builds each row afresh from the adapter with a null convertView, so it doesn't depend on
        // which rows the list has laid out. It returns the first row containing the text.
        ListView list = screen.findViewById(R.id.lv_album_order);
        // The null check makes the search return null until the screen has set its adapter.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (AppHost.find(row, text) != null) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void receivesPicksPhotosAndReadsDetail() throws Exception {
        AppHost host = new AppHost().signIn("13900000002", "parent123");
        // What the find page's "相册订单" opens.
        ActivityController<AlbumOrderListActivity> list = Robolectric.buildActivity(AlbumOrderListActivity.class).setup();
        // host.current tells the host's helpers which screen to search and tap.
        Activity orders = host.current = list.get();
        assertTrue(host.runUntil(h -> row(orders, "未选片") != null && row(orders, "已发货") != null
                && row(orders, "未拍摄") != null, 10000));
        // He has no unpaid order: pulling that empty tab up to load more asks for its first page again.
        host.tapText("待付款");
        // Finds the unpaid tab's fragment among those the activity holds and pulls up its refresh
        // layout to trigger a load-more.
        for (Fragment tab : ((FragmentActivity) orders).getSupportFragmentManager().getFragments()) {
            if (tab instanceof UnpaidAlbumOrderFragment) {
                AppHost.pullUp(tab.getView().findViewById(R.id.refreshLayout));
            }
        }

        row(orders, "已发货").findViewById(R.id.tv_album_submit_order).performClick();
        // The positive button of the newest dialog confirms receipt.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(host.runUntil(h -> row(orders, "已完成") != null, 10000));

        // The photos of the order that waits for them: two of those he keeps.
        row(orders, "未选片").findViewById(R.id.tv_album_submit_order).performClick();
        // withId collects every view with that id inside the grid; the wait ends once the
        // selection screen shows three photos.
        assertTrue(host.runUntil(h -> h.showing(AlbumSelectActivity.class) && ClassAlbumTest.withId(
                h.current.findViewById(R.id.id_gridView), R.id.ll_select_image, new ArrayList<>()).size() == 3, 10000));
        List<View> photos = ClassAlbumTest.withId(host.current.findViewById(R.id.id_gridView), R.id.ll_select_image,
                new ArrayList<>());
        photos.get(0).performClick();
        photos.get(2).performClick();
        // After two taps the selection screen shows "2/2".
        assertTrue(host.runUntil(h -> h.shows("2/2"), 5000));
        // The screen is kept because host.current may move on once it finishes.
        Activity closing = host.current;
        // Tapping the title bar's right button submits the choice; the wait checks that the screen
        // then finishes.
        host.tap(R.id.ll_right_lh);
        assertTrue(host.runUntil(h -> closing.isFinishing(), 10000));

        // Points the host back at the order list, which the closed screen had covered.
        host.current = orders;
        list.pause().resume(); // the platform's part when the screen above closes
        // The order that was waiting for its photos must now show as waiting to be made, with no
        // row left waiting for selection.
        assertTrue(host.runUntil(h -> row(orders, "待制作") != null && row(orders, "未选片") == null, 10000));
        row(orders, "待制作").findViewById(R.id.rl_item).performClick();
        // The detail screen must show the order number, the new state and the delivery address.
        assertTrue(host.runUntil(h -> h.showing(AlbumOrderDetailActivity.class) && h.shows("订单编号:A9001")
                && h.shows("待制作") && h.shows("收货地址:北京市朝阳区幸福路1号"), 10000));
    }
}
