/*
 * Walks the baby book as a signed-in parent. It creates a tag from the tag chips, opens a tag's
 * photos, then the months and one month's photos. It writes a description for a photo and adds the
 * new tag to it. It then opens the big photo and records a voice note. The Robolectric shadows
 * stand in for platform pieces: dialogs and popups are fetched from the shadows, and the
 * recorder's file is written by hand through reflection. Because finished screens do not move
 * host.current back, the test resets it to the month screen itself. findEdit locates the text
 * field inside the tag dialog.
 */
package com.evtenor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.evtenor.activity.BabyActivity;
import com.evtenor.activity.BabyBookAddTag2PhotoActivity;
import com.evtenor.activity.BabyMonthActivity;
import com.evtenor.activity.BabyMonthBigPhotoActivity;
import com.evtenor.activity.BabyMonthByTagActivity;
import com.evtenor.activity.BabyMonthDescription;
import com.evtenor.activity.R;
import com.evtenor.netty.client.Client;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import backend.BackendServer;

/** The baby book's tags, months, photos, descriptions and voice notes, as 王爸爸 keeps them. */
@RunWith(RobolectricTestRunner.class)
public class BabyBookTest {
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
    public void tagsMonthsDescriptionsAndVoice() throws Exception {
        AppHost host = new AppHost().signIn("13900000002", "parent123");
        Activity home = host.current;
        host.tap(R.id.baby_layout);
        // Waits for the seeded tags to show before the chip row is used.
        assertTrue(host.runUntil(h -> h.shows("生日") && h.shows("第一次"), 10000));

        // A new tag from the "+" chip.
        AppHost.find(home.findViewById(R.id.flowlayout), "+ 新建标签").performClick();
        // Kept beyond this step: at the end a newer dialog is told apart from this one by
        // identity.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view is searched depth-first for its first EditText, which takes the tag
        // name.
        findEdit(shadowOf(dialog).getView()).setText("散步");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(host.runUntil(h -> h.shows("散步"), 10000));

        // The photos with a tag.
        AppHost.find(home.findViewById(R.id.flowlayout), "生日").performClick();
        assertTrue(host.runUntil(h -> h.showing(BabyMonthByTagActivity.class) && h.shows("小明五岁生日"), 10000));

        // The months, then one month's photos.
        home.findViewById(R.id.iv_baby_book).performClick();
        // The months pager is ready once the earlier month's label shows.
        assertTrue(host.runUntil(h -> h.showing(BabyActivity.class) && h.shows("2024年4月"), 10000));
        ((View) AppHost.find(host.current.findViewById(R.id.view_pager), "2024年5月").getParent()).performClick();
        assertTrue(host.runUntil(h -> h.showing(BabyMonthActivity.class) && h.shows("小明第一次去公园"), 10000));
        Activity month = host.current;
        // The matching text view is climbed up until its parent is the list itself, so first is
        // the row view that list calls expect.
        ListView list = month.findViewById(R.id.baby_month_ListView);
        View first = AppHost.find(list, "小明五岁生日");
        while (first.getParent() != list) {
            first = (View) first.getParent();
        }
        // A new description.
        first.findViewById(R.id.baby_month_item_img_public).performClick();
        assertTrue(host.runUntil(h -> h.showing(BabyMonthDescription.class), 10000));
        // Captured because host.current still points at this screen after it finishes, so
        // finishing is checked on it directly.
        Activity closing = host.current;
        host.type(R.id.baby_month_description, "小明过五岁生日").tap(R.id.hf_base_right_lin);
        assertTrue(host.runUntil(h -> closing.isFinishing(), 10000));
        // Set back by hand, since closing the description screen does not move host.current.
        host.current = month;
        assertTrue(host.runUntil(h -> h.shows("小明过五岁生日"), 10000));

        // A tag on the photo.
        first.findViewById(R.id.baby_month_item_img_add_tag).performClick();
        assertTrue(host.runUntil(h -> h.showing(BabyBookAddTag2PhotoActivity.class) && h.shows("散步"), 10000));
        AppHost.find(host.current.findViewById(R.id.flowlayout), "散步").performClick();
        host.tap(R.id.hf_base_right_lin);
        // showedToast matches any toast shown so far, not only the latest one.
        assertTrue(host.runUntil(h -> ShadowToast.showedToast("添加标签成功"), 10000));

        // A long press on the first photo (a retry is offered for failed uploads only).
        host.current = month;
        // The listener is called directly with the row's own position; nothing about its outcome
        // is asserted.
        list.getOnItemLongClickListener().onItemLongClick(list, first, list.getPositionForView(first), 0);

        // The big photo, and a voice note on it.
        month.onWindowFocusChanged(true); // the platform gives the shown window focus
        // The position passed is the header count, which is the first data row: with one header it
        // is 1.
        list.performItemClick(first, list.getHeaderViewsCount(), 0);
        assertTrue(host.runUntil(h -> h.showing(BabyMonthBigPhotoActivity.class), 10000));
        Activity big = host.current;
        host.tap(R.id.hf_base_btn_right);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_record_pic).performClick();
        // The popup is looked up again after the first click, and the record view is taken from
        // whichever popup is latest now.
        View record = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_record_pic);
        // The touch listener is taken from the shadow so the press and the release can be sent by
        // hand.
        View.OnTouchListener touch = shadowOf(record).getOnTouchListener();
        touch.onTouch(record, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Advances the main looper two seconds between press and release, so the recording has a
        // duration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The microphone's part: what the recorder writes to its file.
        Field manager = touch.getClass().getDeclaredField("mAudioRecorderManager");
        // Reads the recorder's output path through private fields; renaming mAudioRecorderManager
        // or mAudioPath breaks this lookup.
        manager.setAccessible(true);
        Field path = manager.getType().getDeclaredField("mAudioPath");
        path.setAccessible(true);
        String audio = (String) path.get(manager.get(touch));
        // Gives the recorder's file content, since no audio is captured under Robolectric.
        Files.write(Paths.get(audio), "#!AMR\n voice".getBytes());
        int[] at = new int[2];
        record.getLocationOnScreen(at);
        // The release is placed at the view's on-screen position rather than at 0,0 like the
        // press.
        touch.onTouch(record, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0], at[1], 0));
        // Compared against the tag dialog, so only a dialog opened after the recording passes.
        assertTrue(host.runUntil(h -> ShadowAlertDialog.getLatestAlertDialog() != dialog, 10000));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Allows 20 s for the voice area to become visible after the confirmation.
        assertTrue(host.runUntil(h -> big.findViewById(R.id.voice_ll).getVisibility() == View.VISIBLE, 20000));
    }

    static EditText findEdit(View v) {
        // Children are searched before v itself, depth-first; a plain EditText has no children, so
        // it falls through to the check below.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = findEdit(((ViewGroup) v).getChildAt(i));
            if (e != null) {
                return e;
            }
        }
        // Returns null when no EditText is found anywhere under v.
        return v instanceof EditText ? (EditText) v : null;
    }
}
