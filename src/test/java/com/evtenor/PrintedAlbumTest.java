/*
 * Starts from a signed-in parent and builds the album template screen directly with the school's
 * extras. It opens the first template, reserves it and submits the order, with the delivery
 * address carried over from the last order. On the pay result screen it tries WeChat, which shows
 * a not-installed toast and asks again. It then tries Alipay, whose failure is shown as 付款失败.
 */
package com.evtenor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.evtenor.activity.AlbumDetailActivity;
import com.evtenor.activity.AlbumPayResultActivity;
import com.evtenor.activity.AlbumTempActivity;
import com.evtenor.activity.AlbumWriteInfoActivity;
import com.evtenor.activity.R;
import com.evtenor.netty.client.Client;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** 王爸爸 picks an album template of his school, orders it, and pays: no wallet app takes it. */
@RunWith(RobolectricTestRunner.class)
public class PrintedAlbumTest {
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
    public void ordersAlbumThatStaysUnpaid() throws Exception {
        AppHost host = new AppHost().signIn("13900000002", "parent123");
        // What the school list (AlbumSchoolActivity, "相册制作") opens for school 1001.
        host.current = Robolectric.buildActivity(AlbumTempActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AlbumTempActivity.class).putExtra("schoolId", 1001).putExtra("schoolName", "阳光幼儿园")
                .putExtra("fromPhotoService", 2)).setup().get();
        // Both texts must show before the list is used, so that its first row is laid out.
        assertTrue(host.runUntil(h -> h.shows("成长纪念册") && h.shows("毕业照拍摄"), 10000));
        ListView templates = host.current.findViewById(R.id.my_school_listView);
        // The first child is the first template, and clicking it with its view at position 0 opens
        // that template's detail.
        templates.performItemClick(templates.getChildAt(0), 0, 0);
        assertTrue(host.runUntil(h -> h.showing(AlbumDetailActivity.class), 10000));
        host.tap(R.id.btn_reserve);
        // The delivery address of the last order comes filled in.
        assertTrue(host.runUntil(h -> h.showing(AlbumWriteInfoActivity.class)
                && "北京市朝阳区幸福路1号".equals(((TextView) h.current.findViewById(R.id.edit_address)).getText().toString()), 10000));
        host.type(R.id.et_album_content, "毕业纪念").tap(R.id.btn_pay_reserve);
        assertTrue(host.runUntil(h -> h.showing(AlbumPayResultActivity.class), 10000));

        // WeChat isn't installed: the way to pay is asked again.
        ShadowAlertDialog pay = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Item 0 of the payment chooser is WeChat, and the chooser then opens again, so the next
        // click takes the newest dialog.
        pay.clickOnItem(0);
        assertTrue(host.runUntil(h -> ShadowToast.showedToast("您还未安装微信客户端"), 10000));
        // Alipay's SDK finds no Alipay app: the payment fails.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(host.runUntil(h -> h.shows("付款失败"), 20000));
    }
}
