/*
 * As a parent, the test opens the home classroom list and narrows it with a search word. It opens
 * a paid course and checks its price, lesson list, web material and pay screen. It then clears the
 * search and comments on a free course through a dialog. openCourse clicks the parent of a course
 * title's view and waits for the detail screen showing that title and the given lesson. editText
 * reaches the dialog's input through the dialog window's view tree.
 */
package com.evtenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.evtenor.activity.HomeClassActivity;
import com.evtenor.activity.HomeClassroomDetailActivity;
import com.evtenor.activity.R;
import com.evtenor.activity.SocialClassPayActivity;
import com.evtenor.netty.client.Client;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Home classroom courses, a course's lessons and material, ordering a paid one, commenting a free one. */
@RunWith(RobolectricTestRunner.class)
public class HomeClassTest {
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

    private static void openCourse(AppHost host, String title, String lesson) throws Exception {
        // host.row gives the list row holding the title, and AppHost.find gives the view inside it
        // showing the text; the click goes to that view's parent, one level up.
        View tile = AppHost.find(host.row(R.id.lv_home_class, title), title);
        ((View) tile.getParent()).performClick();
        // The detail counts as open only when its title matches and the given lesson has appeared,
        // so a detail screen for another course does not pass.
        assertTrue(host.runUntil(h -> h.showing(HomeClassroomDetailActivity.class)
                && title.equals(((TextView) h.current.findViewById(R.id.hf_base_text_title)).getText().toString())
                && h.row(R.id.lv_class_hour, lesson) != null, 10000));
    }

    /**
     * Depth-first search: returns the view itself if it is an EditText, else the first EditText
     * found in child order, or null when there is none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // The instanceof test sits in the loop condition, so a view that is not a group runs no
        // iterations and falls through to null.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void browsesOrdersAndComments() throws Exception {
        AppHost host = new AppHost().signIn("13900000002", "parent123").open(HomeClassActivity.class);
        assertTrue(host.runUntil(h -> h.row(R.id.lv_home_class, "厨房里的科学") != null, 10000));
        host.type(R.id.hf_search_list_filter_edit, "四季").tap(R.id.iv_seach);
        // Both conditions must hold at once, so the wait covers the old course leaving the list,
        // not just the matching one arriving.
        assertTrue(host.runUntil(h -> h.row(R.id.lv_home_class, "厨房里的科学") == null
                && h.row(R.id.lv_home_class, "绘本里的四季") != null, 10000));
        // The free course does not match the search word either.
        assertNull(host.row(R.id.lv_home_class, "晚安故事"));

        openCourse(host, "绘本里的四季", "春天来了");
        assertEquals("订阅: 20元", ((TextView) host.current.findViewById(R.id.tv_price)).getText().toString());
        assertEquals(View.VISIBLE, host.current.findViewById(R.id.llayout_sign_up).getVisibility());
        // A later lesson carries its not-yet-updated mark.
        assertNotNull(AppHost.find(host.row(R.id.lv_class_hour, "秋天的叶子"), "待更新"));
        // The material is read from the WebView's last loaded URL, which must point at the local
        // loopback address; the URL serves as the assertion message.
        String page = shadowOf((WebView) host.current.findViewById(R.id.micro_class_data_webview)).getLastLoadedUrl();
        assertTrue(page, page.startsWith("http://127.0.0.1:"));
        host.tap(R.id.llayout_sign_up);
        assertTrue(host.runUntil(h -> h.showing(SocialClassPayActivity.class), 10000));
        assertEquals("¥20.00", ((TextView) host.current.findViewById(R.id.tv_ticket_price)).getText().toString());

        // Two backs leave the pay and detail screens; an empty search then restores the full list.
        host.back().back().type(R.id.hf_search_list_filter_edit, "").tap(R.id.iv_seach);
        assertTrue(host.runUntil(h -> h.row(R.id.lv_home_class, "晚安故事") != null, 10000));
        openCourse(host, "晚安故事", "小熊睡觉了");
        // The comment entry shows up later for the free course, so it is polled.
        assertTrue(host.runUntil(h -> h.current.findViewById(R.id.ll_comment).getVisibility() == View.VISIBLE, 5000));
        host.tap(R.id.ll_comment);
        // Tapping comment raises an AlertDialog; its first EditText takes the text, and the
        // positive button sends it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        editText(dialog.getWindow().getDecorView()).setText("孩子每晚都要听");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.runUntil(h -> "提交评价成功".equals(ShadowToast.getTextOfLatestToast())
                && h.row(R.id.lv_class_comment, "孩子每晚都要听") != null, 10000));
        // After the comment is accepted, the entry is hidden.
        assertEquals(View.GONE, host.current.findViewById(R.id.ll_comment).getVisibility());
    }
}
