/*
 * Signs the teacher in and checks the class feed through the FROM_HOME ClassHomeAdapter. row
 * rebuilds a batch's row view found by its description, and batch returns the matching model. The
 * test praises a batch, comments through the popup, opens the photo page and praises the photo,
 * then returns home and deletes another batch after confirming the dialog. Rows are rebuilt on
 * every call, so each wait reads current data instead of an old view.
 */
package com.evtenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evtenor.activity.ClassSocialCommentActivity;
import com.evtenor.activity.HomePageActivity;
import com.evtenor.activity.R;
import com.evtenor.adapter.ClassHomeAdapter;
import com.evtenor.dao.model.ClassBatchModel;
import com.evtenor.netty.client.Client;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import backend.BackendServer;

/** 王老师's class feed shows the class's batches; praise, comment, the big photo, deleting her own batch. */
@RunWith(RobolectricTestRunner.class)
public class ClassFeedTest {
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

    /** The row of the feed that shows that description, as the feed's adapter makes it; null when none. */
    static View row(AppHost host, String description) {
        AdapterView<?> list = host.current.findViewById(R.id.class_home_frament_pullToZoomListView);
        // Batches come from the adapter's data, not the on-screen children, so rows not yet drawn
        // are found too.
        List<ClassBatchModel> batches = ClassHomeAdapter.getInstance(host.current, ClassHomeAdapter.FROM_HOME).getClassList();
        for (int i = 0; batches != null && i < batches.size(); i++) {
            if (description.equals(batches.get(i).getDescription())) {
                // A null convert view makes the adapter build a fresh row bound to batch i.
                return ClassHomeAdapter.getInstance(host.current, ClassHomeAdapter.FROM_HOME).getView(i, null, list);
            }
        }
        return null;
    }

    static String text(View row, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void browsesPraisesCommentsViewsAndDeletes() throws Exception {
        AppHost host = new AppHost().signIn("13900000001", "teach123");
        // The first argument labels the failure; both batches must be present before the checks.
        assertTrue("feed", host.runUntil(h -> row(h, "运动会上的小明") != null && row(h, "春游") != null, 20000));
        View row = row(host, "运动会上的小明");
        // The row shows the name of the batch's poster.
        assertEquals("王爸爸", text(row, R.id.class_home_item_name));

        row.findViewById(R.id.class_home_item_praise_lin).performClick();
        // The row is rebuilt so the praise count comes from current data: one praise makes it "1".
        assertTrue("praised", host.runUntil(h -> "1".equals(text(row(h, "运动会上的小明"), R.id.class_home_item_praise)), 10000));

        row(host, "运动会上的小明").findViewById(R.id.class_home_item_discuss_lin).performClick();
        // The comment box opens in a popup, found as the application shadow's latest popup.
        View popup = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((TextView) popup.findViewById(R.id.popup_class_home_discuss)).setText("跑得真快");
        popup.findViewById(R.id.popup_class_home_send_comment).performClick();
        // Checked on the model: exactly one comment with the typed text.
        assertTrue("commented", host.runUntil(h -> {
            ClassBatchModel b = batch(h, "运动会上的小明");
            return b != null && b.getCommentList().size() == 1 && "跑得真快".equals(b.getCommentList().get(0).getContent());
        }, 10000));

        // Tapping the first image opens the big-photo page.
        row(host, "运动会上的小明").findViewById(R.id.first_image).performClick();
        assertTrue("big photo", host.runUntil(h -> h.showing(ClassSocialCommentActivity.class), 10000));
        host.tap(R.id.class_social_comment_photoButton0);
        // The red counter reads "1" after the photo is praised once.
        assertTrue("photo praised", host.runUntil(h -> "1".equals(((TextView) h.current.findViewById(
                R.id.class_comment_text_red)).getText().toString()), 10000));
        // Finishing the photo page goes back to the home activity.
        host.current.finish();
        assertTrue(host.runUntil(h -> h.showing(HomePageActivity.class), 10000));

        row(host, "春游").findViewById(R.id.class_home_item_delete).performClick();
        // The delete tap shows a confirm dialog, whose positive button carries out the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The batch is gone once no model with its description remains.
        assertTrue("deleted", host.runUntil(h -> batch(h, "春游") == null, 10000));
    }

    private static ClassBatchModel batch(AppHost host, String description) {
        // Returns the first model with that description, or null when there is none.
        for (ClassBatchModel b : ClassHomeAdapter.getInstance(host.current, ClassHomeAdapter.FROM_HOME).getClassList()) {
            if (description.equals(b.getDescription())) {
                return b;
            }
        }
        return null;
    }
}
