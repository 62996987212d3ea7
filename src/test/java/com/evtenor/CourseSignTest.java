/*
 * Opens the course orders through CourseOrderTest's helpers, checks in at the paid lesson by
 * taking a photo, and then comments on the lesson. takePicture plays the camera: it writes a real
 * JPEG where the capture intent asks and returns RESULT_OK to the screen that started the capture.
 * The order row's comment button shows progress through the test. It is hidden before check-in,
 * shown once the order reads as completed, and hidden again after the comment is accepted.
 */
package com.evtenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evtenor.HFBaseActivity;
import com.evtenor.activity.R;
import com.evtenor.activity.SocialClassPublicCommentActivity;
import com.evtenor.activity.SocialClassSignActivity;
import com.evtenor.activity.fragment.AllSocialClassOrderFragment;
import com.evtenor.netty.client.Client;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Checking in at a paid lesson with a photo from the camera, then commenting the lesson. */
@RunWith(RobolectricTestRunner.class)
public class CourseSignTest {
    /**
     * The row text of the paid lesson, used to find its row again each time the list is rebuilt.
     */
    private static final String SWIMMING = "在水里和宝宝一起玩";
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

    /** The camera app: takes a picture into the address the request names and hands it back. */
    private static void takePicture(Activity screen, Intent request) throws Exception {
        // The Uri the capture intent names as EXTRA_OUTPUT; the file is written at its path.
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A blank 64 by 48 RGB image, written as JPEG, gives the app a decodable file.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 48,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        // the app's file provider shares the external storage under "external"
        java.io.File file = new java.io.File(android.os.Environment.getExternalStorageDirectory(),
                output.getPath().substring("/external/".length()));
        // ImageIO.write returns false when no writer handles the format, so this catches a missing
        // JPEG writer rather than leaving an empty file.
        assertTrue(javax.imageio.ImageIO.write(image, "jpg", file));
        // The result goes back to the screen that started the capture, with no data intent, since
        // the photo is already at the requested Uri.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, null);
    }

    @Test
    public void checksInWithAPhotoThenComments() throws Exception {
        AppHost host = CourseOrderTest.openOrders("13900000002", "parent123");
        assertTrue(host.runUntil(h -> CourseOrderTest.orderRow(h, AllSocialClassOrderFragment.class, SWIMMING) != null, 10000));
        View order = CourseOrderTest.orderRow(host, AllSocialClassOrderFragment.class, SWIMMING);
        // Before check-in the comment button is gone.
        assertEquals(View.GONE, order.findViewById(R.id.tv_comment).getVisibility());
        order.findViewById(R.id.tv_sign).performClick();
        assertTrue(host.runUntil(h -> h.showing(SocialClassSignActivity.class), 5000));

        host.tap(R.id.tv_sign);
        // Tapping sign shows a popup; the latest one the application recorded is taken, and its
        // take-photo item starts the capture intent read next.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.sign_take_photo).performClick();
        Intent capture = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        takePicture(host.current, capture);
        // String.equals against the button's CharSequence is true only when the text is a String
        // with these exact characters.
        assertTrue(host.runUntil(h -> "签到成功".equals(((TextView) h.current.findViewById(R.id.tv_sign)).getText()), 20000));

        host.back();
        // After going back, the row is polled until its comment button becomes visible.
        assertTrue(host.runUntil(h -> CourseOrderTest.orderRow(h, AllSocialClassOrderFragment.class, SWIMMING)
                .findViewById(R.id.tv_comment).getVisibility() == View.VISIBLE, 10000));
        order = CourseOrderTest.orderRow(host, AllSocialClassOrderFragment.class, SWIMMING);
        assertEquals("已完成", ((TextView) order.findViewById(R.id.tv_social_class_status)).getText().toString());
        order.findViewById(R.id.tv_comment).performClick();
        assertTrue(host.runUntil(h -> h.showing(SocialClassPublicCommentActivity.class), 5000));
        ((RatingBar) host.current.findViewById(R.id.rb_class_score)).setRating(5);
        ((RatingBar) host.current.findViewById(R.id.rb_mechanism_score)).setRating(4);
        ((RatingBar) host.current.findViewById(R.id.rb_teacher_score)).setRating(5);
        host.type(R.id.class_pulibc_editText_intro, "教练很专业");
        ((HFBaseActivity) host.current).getRightLin().performClick();
        // The comment is sent with the base activity's right title control, and success is read
        // from the latest toast.
        assertTrue(host.runUntil(h -> "提交评价成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Once the comment is accepted, the button is expected to be gone again.
        assertTrue(host.runUntil(h -> CourseOrderTest.orderRow(h, AllSocialClassOrderFragment.class, SWIMMING)
                .findViewById(R.id.tv_comment).getVisibility() == View.GONE, 10000));
    }
}
