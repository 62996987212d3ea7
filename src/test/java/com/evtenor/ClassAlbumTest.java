/*
 * Signs in a parent and calls the class feed fragment's JavaScript bridge directly to open the
 * album web page. It then builds the class album zone activity itself with school and class extras
 * and opens the first folder. Two photos are selected and a preview is opened. Confirming in the
 * preview must finish both the preview and the folder page. withId collects grid cells by id
 * because the grid's item views hold the tap targets.
 */
package com.evtenor;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.evtenor.activity.AlbumClassZoneActivity;
import com.evtenor.activity.AlbumZoneActivity;
import com.evtenor.activity.AlbumZonePreviewActivity;
import com.evtenor.activity.R;
import com.evtenor.activity.VelvoDexAlbumActivity;
import com.evtenor.activity.fragment.ClassSocialFragment;
import com.evtenor.netty.client.Client;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** The class feed's album page opens; 王爸爸 opens his class's album folders, a folder's photos, and keeps two of them from the big-photo preview. */
@RunWith(RobolectricTestRunner.class)
public class ClassAlbumTest {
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
     * Depth-first, parent before children, appending every view with the id, the root included;
     * the passed list is returned so calls can be inlined.
     */
    static List<View> withId(View root, int id, List<View> found) {
        if (root.getId() == id) {
            found.add(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            withId(((ViewGroup) root).getChildAt(i), id, found);
        }
        return found;
    }

    @Test
    public void browsesFoldersAndKeepsPhotos() throws Exception {
        AppHost host = new AppHost().signIn("13900000002", "parent123");
        // The class feed's page asks for the album page it built from the class photos.
        assertTrue(host.runUntil(h -> ((FragmentActivity) h.current).getSupportFragmentManager()
                .findFragmentByTag("classFragment") != null, 10000));
        ((ClassSocialFragment) ((FragmentActivity) host.current).getSupportFragmentManager().findFragmentByTag(
                "classFragment")).new JavaScriptInterface().bulidAlbumMouldFromJS("about:blank");
        assertTrue(host.runUntil(h -> h.showing(VelvoDexAlbumActivity.class)
                && h.current.findViewById(R.id.velvo_dex_album_webview) != null, 10000));

        // What the class list (AlbumClassActivity) opens for class 1 of school 1001.
        host.current = Robolectric.buildActivity(AlbumClassZoneActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AlbumClassZoneActivity.class).putExtra("schoolId", 1001).putExtra("classId", 1)).setup().get();
        assertTrue(host.runUntil(h -> h.shows("春游") && h.shows("六一儿童节"), 10000));
        ListView folders = host.current.findViewById(R.id.class_zone_listView);
        // Clicking position 0 with its view opens the first folder.
        folders.performItemClick(folders.getChildAt(0), 0, 0);
        // The folder counts as loaded once its grid holds three selection cells.
        assertTrue(host.runUntil(h -> h.showing(AlbumZoneActivity.class)
                && withId(h.current.findViewById(R.id.id_gridView), R.id.ll_select_image, new ArrayList<>()).size() == 3, 10000));
        List<View> photos = withId(host.current.findViewById(R.id.id_gridView), R.id.ll_select_image, new ArrayList<>());
        photos.get(0).performClick();
        photos.get(1).performClick();
        // The selected count in brackets rises to 2 after the two clicks.
        assertTrue(host.shows("(2)"));
        Activity zone = host.current;
        // Tapping the first photo's image, not its selection cell, opens the preview.
        withId(zone.findViewById(R.id.id_gridView), R.id.id_item_image, new ArrayList<>()).get(0).performClick();
        assertTrue(host.runUntil(h -> h.showing(AlbumZonePreviewActivity.class), 10000));
        // The first photo was selected above, so its preview checkbox starts checked.
        assertTrue(((CheckBox) host.current.findViewById(R.id.cb_select_photo)).isChecked());
        // Held because current moves on, and the wait below needs this preview.
        Activity closing = host.current;
        host.tap(R.id.tv_preview_ar);
        // Confirming in the preview must finish it and the folder page behind it.
        assertTrue(host.runUntil(h -> closing.isFinishing() && zone.isFinishing(), 10000));
    }
}
