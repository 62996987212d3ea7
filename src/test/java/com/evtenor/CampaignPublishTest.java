/*
 * Publishes a campaign as a teacher and finds it in her campaign list. The test fills each screen:
 * poster (picked, then cropped), theme, times, an offline address, sign-up settings with a custom
 * field, and a fee with a refund rule. Child screens return their results through back, which
 * hands a finished screen's result to its caller and restores host.current. The order matters:
 * each child screen must finish before back runs, and nested settings return to their own parent
 * first. find and pick work inside the date and time dialogs.
 */
package com.evtenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evtenor.activity.CampaignCostSettingActivity;
import com.evtenor.activity.CampaignManageActivity;
import com.evtenor.activity.CampaignSignUpSettingActivity;
import com.evtenor.activity.ClipImageActivity;
import com.evtenor.activity.MyCampaignActivity;
import com.evtenor.activity.PublishCampaignActivity;
import com.evtenor.activity.R;
import com.evtenor.activity.RefundSettingActivity;
import com.evtenor.activity.SchoolCampaignActivity;
import com.evtenor.activity.SingleTextActivity;
import com.evtenor.netty.client.Client;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import backend.BackendServer;

/** The teacher publishes a campaign with a poster, sign-up and fee settings; it is in her list. */
@RunWith(RobolectricTestRunner.class)
public class CampaignPublishTest {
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

    /** Hands the finished current screen's result to the screen that asked for it. */
    private static void back(AppHost host, Activity to) {
        // from must already be finishing; its own start intent is used as the request, along with
        // its result code and intent.
        Activity from = host.current;
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        // host.current now points at the caller, so later taps act on it.
        host.current = to;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // The view itself is checked before its children; the first match depth-first is returned,
        // or null.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Picks a time in the date and time dialog that the row opens. */
    private static void pick(AppHost host, int row, int day, int hour) {
        host.tap(row);
        // Both pickers are found inside the one dialog the row opened.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Month 0 is the first month in DatePicker; the year is fixed, and the day comes from the
        // caller.
        find(dialog.getWindow().getDecorView(), DatePicker.class).updateDate(2031, 0, day);
        TimePicker time = find(dialog.getWindow().getDecorView(), TimePicker.class);
        time.setHour(hour);
        // Minutes are always zero, so times differ only by hour: start at 9 and end at 11 on day
        // 10 keeps the end after the start.
        time.setMinute(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void publishesCampaign() throws Exception {
        AppHost host = new AppHost().signIn("13900000001", "teach123");
        // Kept so the list can be reached from the home screen after publishing.
        Activity home = host.current;
        // Nothing in the app's screens opens the publish screen.
        Activity publish = host.open(PublishCampaignActivity.class).current;

        // ImageIO writes a blank 300 by 200 PNG on the test JVM to serve as the picked poster.
        File picture = java.nio.file.Files.createTempFile("poster", ".png").toFile();
        javax.imageio.ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", picture);
        host.tap(R.id.iv_add_image);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_gallery).performClick();
        // The result answers a GET_CONTENT image request and carries the poster file's URI.
        shadowOf(publish).receiveResult(new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType("image/*"), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(host.runUntil(h -> h.showing(ClipImageActivity.class), 10000));
        // Confirming the crop finishes the clip screen, whose result back then hands to the
        // publish screen.
        host.tap(R.id.hf_base_right_lin);
        back(host, publish);
        // pbtv_campaign_poster becomes GONE once the poster has been handled; up to 20 s.
        assertTrue(host.runUntil(h -> h.current.findViewById(R.id.pbtv_campaign_poster).getVisibility() == View.GONE, 20000));

        host.type(R.id.et_campaign_theme, "秋季亲子读书会").type(R.id.et_campaign_content, "带一本喜欢的绘本来分享。");
        pick(host, R.id.ll_start_time, 10, 9);
        pick(host, R.id.ll_end_time, 10, 11);
        host.tap(R.id.ll_address);
        // The offline option is picked first, then the address is typed into edit_address.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rl_offline_campaign).performClick();
        host.type(R.id.edit_address, "阳光幼儿园礼堂");

        host.tap(R.id.ll_sign_up_setting);
        assertTrue(host.runUntil(h -> h.showing(CampaignSignUpSettingActivity.class), 10000));
        Activity settings = host.current;
        host.type(R.id.edit_advisory_telephone, "13900000001").tap(R.id.tv_add_custom_fill_item);
        assertTrue(host.runUntil(h -> h.showing(SingleTextActivity.class), 10000));
        host.type(R.id.edit_single_text, "孩子年龄").tap(R.id.hf_base_right_lin);
        // The custom field's result goes to the settings screen first, then the settings result
        // goes to the publish screen.
        back(host, settings);
        host.tap(R.id.hf_base_right_lin);
        back(host, publish);

        host.tap(R.id.ll_sign_up_expense);
        assertTrue(host.runUntil(h -> h.showing(CampaignCostSettingActivity.class), 10000));
        Activity costs = host.current;
        // The first row of the cost list is filled by setting its fields' text directly.
        View row = ((RecyclerView) costs.findViewById(R.id.rlv_cost)).getChildAt(0);
        ((TextView) row.findViewById(R.id.edit_cost_name)).setText("亲子票");
        ((TextView) row.findViewById(R.id.edit_amount)).setText("25.5");
        host.tap(R.id.rl_refund);
        assertTrue(host.runUntil(h -> h.showing(RefundSettingActivity.class), 10000));
        host.tap(R.id.rl_before_end).tap(R.id.hf_base_right_lin);
        back(host, costs);
        // The chosen refund rule's text must show on the cost screen once the refund screen
        // returns.
        assertTrue(host.shows("活动结束前均可退款"));
        host.tap(R.id.hf_base_right_lin);
        back(host, publish);

        host.tap(R.id.hf_base_right_lin);
        // Publishing is judged by the latest toast.
        assertTrue(host.runUntil(h -> "发布活动成功".equals(ShadowToast.getTextOfLatestToast()), 10000));

        // The same route as in CampaignOrderTest leads to the campaign list, where the new theme
        // must appear.
        host.current = home;
        host.tap(R.id.mine_layout);
        assertTrue(host.runUntil(h -> h.current.findViewById(R.id.rl_my_orders) != null, 10000));
        host.tap(R.id.rl_my_orders);
        assertTrue(host.runUntil(h -> h.showing(MyCampaignActivity.class), 10000));
        host.tap(R.id.rl_campaign_manage);
        assertTrue(host.runUntil(h -> h.showing(SchoolCampaignActivity.class), 10000));
        host.tap(R.id.rl_campaign_manage);
        assertTrue(host.runUntil(h -> h.showing(CampaignManageActivity.class) && h.shows("秋季亲子读书会"), 10000));
        // Checks the exact class, so a subclass of the manage screen would not pass.
        assertEquals(CampaignManageActivity.class, host.current.getClass());
    }
}
