/*
 * A teacher account opens the photographer's order view from the album order list and waits for an
 * unshot order from the parent. It submits that order as photographed, confirms the dialog, and
 * checks that the order has left the unshot state. It then sets the download price from the
 * settings screen through a dialog's text field and checks the label. Row and field lookups use
 * helpers from other test classes.
 */
package com.evtenor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.evtenor.activity.AlbumOrderListActivity;
import com.evtenor.activity.AlbumOrderPhotoGrapherActivity;
import com.evtenor.activity.R;
import com.evtenor.activity.SetActivity;
import com.evtenor.netty.client.Client;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;

/** 王老师, photographer of her school, marks an order photographed and sets her photo price. */
@RunWith(RobolectricTestRunner.class)
public class PhotographerOrdersTest {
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
    public void marksOrderPhotographedAndSetsPrice() throws Exception {
        AppHost host = new AppHost().signIn("13900000001", "teach123");
        Activity home = host.current;
        host.open(AlbumOrderListActivity.class).tap(R.id.hf_base_text_right);
        assertTrue(host.runUntil(h -> h.showing(AlbumOrderPhotoGrapherActivity.class), 10000));
        Activity orders = host.current;
        // Both texts must be present, so the wait does not pass on a partly loaded list.
        assertTrue(host.runUntil(h -> AlbumOrdersTest.row(orders, "未拍摄") != null
                && AlbumOrdersTest.row(orders, "王爸爸") != null, 10000));
        AlbumOrdersTest.row(orders, "未拍摄").findViewById(R.id.tv_album_submit_order).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Success is judged by the 未拍摄 label disappearing while a row with 毕业照拍摄 is still listed.
        assertTrue(host.runUntil(h -> AlbumOrdersTest.row(orders, "未拍摄") == null
                && AlbumOrdersTest.row(orders, "毕业照拍摄") != null, 10000));

        // The price of downloading one of her original photos, in whole yuan: the keyboard's "2.5" enters as 25.
        host.backTo(home).tap(R.id.mine_layout);
        // The settings row exists only once the mine tab has drawn, hence the wait before tapping
        // it.
        assertTrue(host.runUntil(h -> h.current.findViewById(R.id.rl_set) != null, 10000));
        host.tap(R.id.rl_set);
        assertTrue(host.runUntil(h -> h.showing(SetActivity.class), 10000));
        host.tap(R.id.set_download_price);
        AlertDialog price = ShadowAlertDialog.getLatestAlertDialog();
        BabyBookTest.findEdit(shadowOf(price).getView()).getText().append("2.5");
        price.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The wait ends only when the settings label reads 25元 after the dialog is confirmed.
        assertTrue(host.runUntil(h -> "25元".equals(((TextView) h.current.findViewById(R.id.tv_download_price))
                .getText().toString()), 10000));
    }
}
