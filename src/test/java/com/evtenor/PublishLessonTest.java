/*
 * Walks a teacher through publishing a social class lesson against a backend started per test:
 * discover tab, social class list, class-hour list, then the publish form. The form is filled by
 * confirming the course picker and the start time picker without changing them, then sent with the
 * right title button. The test waits for the success toast, finds the new row by its start time
 * text, opens it and checks the detail screen's course values.
 */
package com.evtenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.evtenor.HFBaseActivity;
import com.evtenor.activity.R;
import com.evtenor.activity.SocialClassActivity;
import com.evtenor.activity.SocialClassAddClasshourActivity;
import com.evtenor.activity.SocialClassPublishActivity;
import com.evtenor.activity.SocialClassPublishDetailActivity;
import com.evtenor.netty.client.Client;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import backend.BackendServer;

/** A teacher with the publish privilege publishes a lesson of a course and sees it in his lessons. */
@RunWith(RobolectricTestRunner.class)
public class PublishLessonTest {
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

    /**
     * Reads a TextView on the current screen; if the id belongs to another kind of view, the cast
     * throws.
     */
    private static String text(AppHost host, int id) {
        return ((TextView) host.current.findViewById(id)).getText().toString();
    }

    @Test
    public void publishesALessonAndShowsIt() throws Exception {
        AppHost host = new AppHost().signIn("13900000001", "teach123").tap(R.id.find_layout);
        assertTrue(host.runUntil(h -> h.current.findViewById(R.id.iv_social_class) != null, 5000));
        host.tap(R.id.iv_social_class);
        assertTrue(host.runUntil(h -> h.showing(SocialClassActivity.class), 5000));
        ((HFBaseActivity) host.current).getRightText1().performClick();
        // The wait also needs a row for an existing course, so the list has loaded before the
        // publish screen opens.
        assertTrue(host.runUntil(h -> h.showing(SocialClassAddClasshourActivity.class)
                && h.row(R.id.lv_class_hour, "小小音乐家") != null, 10000));

        ((HFBaseActivity) host.current).getRightLin().performClick();
        assertTrue(host.runUntil(h -> h.showing(SocialClassPublishActivity.class), 5000));
        host.tap(R.id.rl_class_hour_name);
        // The picker is a dialog whose confirm button is found by its text in the decor view;
        // confirming without scrolling keeps the picker's initial choice, which the next line
        // checks.
        assertTrue(host.runUntil(h -> AppHost.find(h.current.getWindow().getDecorView(), "确定") != null, 5000));
        AppHost.find(host.current.getWindow().getDecorView(), "确定").performClick();
        assertEquals("少儿创意绘画", text(host, R.id.tv_class_name));
        host.tap(R.id.rl_class_begin_time);
        AppHost.find(host.current.getWindow().getDecorView(), "确定").performClick();
        // The new row and the detail screen are later matched by this exact start time string.
        String start = text(host, R.id.tv_class_begin_time);
        // The picker starts at the present time.
        assertTrue(start, start.startsWith(Calendar.getInstance().get(Calendar.YEAR) + "-"));
        ((HFBaseActivity) host.current).getRightLin().performClick();
        // Success is only seen through the toast text; after it the list must show a row with the
        // start time.
        assertTrue(host.runUntil(h -> "课程发布成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(host.runUntil(h -> h.row(R.id.lv_class_hour, start) != null, 10000));
        host.tapRow(R.id.lv_class_hour, start);
        assertTrue(host.runUntil(h -> h.showing(SocialClassPublishDetailActivity.class)
                && start.equals(text(h, R.id.tv_class_begin_time)), 10000));
        assertEquals("少儿创意绘画", text(host, R.id.tv_class_name));
        // These values are not entered on the form, so they come with the chosen course.
        assertEquals("1.5小时", text(host, R.id.tv_class_hour));
        assertEquals("4-6岁", text(host, R.id.tv_age));
        assertEquals("10人", text(host, R.id.tv_coupon));
    }
}
