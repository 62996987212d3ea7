/*
 * Signs in as a parent, opens the social classroom from the find tab, and checks how its course
 * list changes with a picked city, a text search and a category then sub-category filter. It then
 * opens one course's detail and checks its introduction, hours and a comment. It favours the
 * course and reopens it to see the favour kept by the backend. The panorama page must load from
 * the local backend, and the standalone classroom list shows the course seen first.
 */
package com.evtenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.evtenor.activity.CityPickerActivity;
import com.evtenor.activity.R;
import com.evtenor.activity.SocialClassActivity;
import com.evtenor.activity.SocialClassroomDetailActivity;
import com.evtenor.activity.SocialClassroomListActivity;
import com.evtenor.activity.SocialClassroomPanoramaActivity;
import com.evtenor.netty.client.Client;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** The social classroom from the find tab: a city, a search, a course's detail and favouring it. */
@RunWith(RobolectricTestRunner.class)
public class SocialClassTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = AppHost.startBackend();
    }

    @After
    public void tearDown() throws Exception {
        // The shared client is disconnected before the backend it talks to is closed.
        Client.getInstance().disconnect();
        backend.close();
    }

    /** Picks the entry of an open filter list. */
    private static void pick(AppHost host, String text) {
        // Finds the view showing the text anywhere in the window; its parent must be the open
        // filter's ListView, and the click goes through that list at the entry's own position.
        android.view.View entry = AppHost.find(host.current.getWindow().getDecorView(), text);
        android.widget.ListView list = (android.widget.ListView) entry.getParent();
        list.performItemClick(entry, list.getPositionForView(entry), 0);
    }

    @Test
    public void browsesFiltersShowsDetailAndFavours() throws Exception {
        AppHost host = new AppHost().signIn("13900000002", "parent123").tap(R.id.find_layout);
        assertTrue(host.runUntil(h -> h.current.findViewById(R.id.iv_social_class) != null, 5000));
        host.tap(R.id.iv_social_class);
        assertTrue(host.runUntil(h -> h.showing(SocialClassActivity.class)
                && h.row(R.id.lv_social_class, "小小音乐家") != null, 10000));

        ((SocialClassActivity) host.current).getRightLin().performClick();
        assertTrue(host.runUntil(h -> h.showing(CityPickerActivity.class), 5000));
        // Hands the city back as the picker's result under the picked_city extra.
        host.result(Activity.RESULT_OK, new Intent().putExtra("picked_city", "北京"));
        // After picking 北京 the course listed first is gone and another shows.
        assertTrue(host.runUntil(h -> h.row(R.id.lv_social_class, "小小音乐家") == null
                && h.row(R.id.lv_social_class, "少儿创意绘画") != null, 10000));
        host.type(R.id.hf_search_list_filter_edit, "绘画").tap(R.id.iv_seach);
        assertTrue(host.runUntil(h -> h.row(R.id.lv_social_class, "亲子游泳") == null
                && h.row(R.id.lv_social_class, "少儿创意绘画") != null, 10000));
        // An empty term brings back the rows the text search hid.
        host.type(R.id.hf_search_list_filter_edit, "").tap(R.id.iv_seach);
        assertTrue(host.runUntil(h -> h.row(R.id.lv_social_class, "亲子游泳") != null, 10000));

        // the category menu: the city's categories, a category's sub categories
        AppHost.find(host.current.getWindow().getDecorView(), "全部分类").performClick();
        // Both top categories must show before one is picked.
        assertTrue(host.runUntil(h -> AppHost.find(h.current.getWindow().getDecorView(), "运动") != null && AppHost.find(h.current.getWindow().getDecorView(), "绘画") != null, 10000));
        pick(host, "运动");
        assertTrue(host.runUntil(h -> AppHost.find(h.current.getWindow().getDecorView(), "游泳") != null, 10000));
        // The sub-category narrows the list to just one of the two courses checked.
        pick(host, "游泳");
        assertTrue(host.runUntil(h -> h.row(R.id.lv_social_class, "少儿创意绘画") == null
                && h.row(R.id.lv_social_class, "亲子游泳") != null, 10000));

        host.row(R.id.lv_social_class, "亲子游泳").findViewById(R.id.ll_item).performClick();
        assertTrue(host.runUntil(h -> h.showing(SocialClassroomDetailActivity.class)
                && h.row(R.id.lv_class_comment, "宝宝很喜欢，教练很耐心") != null, 10000));
        assertEquals("在水里和宝宝一起玩", ((TextView) host.current.findViewById(R.id.tv_introduce)).getText().toString());
        assertTrue(host.row(R.id.lv_class_hour, "王老师") != null);
        host.tap(R.id.llayout_collection);
        assertTrue(host.runUntil(h -> "已收藏".equals(((TextView) h.current.findViewById(R.id.tv_collection)).getText()), 10000));

        // opened again, the course shows as favoured: the backend keeps it
        Activity detail = host.current;
        host.back();
        host.row(R.id.lv_social_class, "亲子游泳").findViewById(R.id.ll_item).performClick();
        // Requiring a new activity instance keeps the check from passing on the detail screen that
        // back just closed.
        assertTrue(host.runUntil(h -> h.current != detail && h.showing(SocialClassroomDetailActivity.class)
                && "已收藏".equals(((TextView) h.current.findViewById(R.id.tv_collection)).getText()), 10000));

        host.tap(R.id.tv_panorama);
        assertTrue(host.runUntil(h -> h.showing(SocialClassroomPanoramaActivity.class), 5000));
        String url = shadowOf((WebView) host.current.findViewById(R.id.shop_webview)).getLastLoadedUrl();
        // The panorama page must come from the local backend.
        assertTrue(url, url.startsWith("http://127.0.0.1:"));

        // the classroom list screen (no city located: all cities)
        host.open(SocialClassroomListActivity.class);
        // No city was picked on this screen, so the course from the first list shows again.
        assertTrue(host.runUntil(h -> h.row(R.id.lv_social_class, "小小音乐家") != null, 10000));
    }
}
