/*
 * Drives a parent's announcement list from end to end. It opens the broadcast entry from the
 * communicate tab, waits for the single announcement and opens its page, then fetches that page's
 * URL to check the text the server sends. It then deletes the announcement through the row's swipe
 * menu. A separate Peer connection for the same account then asks the backend for her system
 * messages, so the deletion is checked on the server as well as in the list. The shown and notices
 * helpers reach through the pull-to-refresh wrapper to the adapter's rows.
 */
package com.evtenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.evtenor.activity.NotifyActivity;
import com.evtenor.activity.NotifyListActivity;
import com.evtenor.activity.R;
import com.evtenor.dao.model.SysMessageModel;
import com.evtenor.netty.client.Client;
import com.evtenor.view.PullToRefresh.PullToRefreshMenuView;
import com.evtenor.view.swipelistview.SwipeMenuListView;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;

/** A parent lists the system announcements, reads one (its page), then deletes it. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {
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
    public void listsReadsAndDeletesAnnouncement() throws Exception {
        AppHost host = new AppHost().signIn("13900000003", "parent123");
        host.tap(R.id.communiCate_layout);
        assertTrue(host.runUntil(h -> h.current.findViewById(R.id.broadcast_ll) != null, 5000));
        host.tap(R.id.broadcast_ll);
        assertTrue(host.runUntil(h -> h.showing(NotifyListActivity.class) && shown(h).size() == 1, 10000));
        NotifyListActivity list = (NotifyListActivity) host.current;
        SysMessageModel notice = shown(host).get(0);
        assertEquals("系统升级通知", notice.getMsgTitle());

        // Clicking by position with a null view opens the first announcement without needing a
        // laid-out row.
        notices(host).performItemClick(null, 0, 0);
        assertTrue(host.runUntil(h -> h.showing(NotifyActivity.class), 10000));
        String url = ((com.tencent.smtt.sdk.WebView) host.current.findViewById(R.id.description)).getUrl();
        // The page is fetched over HTTP from the WebView's URL, so the check is on what the server
        // sends rather than on rendering.
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("本周六晚上十点"));
        }
        // The model object taken from the adapter before the announcement was opened is now marked
        // read.
        assertTrue(notice.isRead());

        host.backTo(list);
        ViewGroup row = (ViewGroup) notices(host).getChildAt(0);
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        assertTrue(host.runUntil(h -> shown(h).isEmpty(), 10000));
        // Her announcements as the backend keeps them, asked on a connection of her own after the app's work.
        try (AppHost.Peer mother = new AppHost.Peer(backend, "13900000003", "parent123")) {
            mother.send(ProtoIncPB.CMD_GetSysMessageListByTimeReq, HfProtocol.GetSysMessageListByTimeReq.newBuilder().setMsgType(2).build());
            // The check counts replies by command: exactly one list response and no
            // NotifySysMessageHistory messages.
            assertTrue(host.runUntil(h -> mother.received(ProtoIncPB.CMD_GetSysMessageListRes).size() == 1, 5000));
            assertEquals(0, mother.received(ProtoIncPB.CMD_NotifySysMessageHistory).size());
        }
    }

    private static java.util.List<SysMessageModel> shown(AppHost host) {
        android.widget.ListAdapter adapter = notices(host).getAdapter();
        // The list's adapter may be wrapped, for example for headers or footers, so wrappers are
        // peeled off until the NotifyListAdapter is reached.
        while (adapter instanceof android.widget.WrapperListAdapter) {
            adapter = ((android.widget.WrapperListAdapter) adapter).getWrappedAdapter();
        }
        java.util.List<SysMessageModel> rows = ((com.evtenor.adapter.NotifyListAdapter) adapter).getmList();
        // A null row list becomes an empty one, so the size() and isEmpty() checks in the waits
        // never throw.
        return rows == null ? new java.util.ArrayList<>() : rows;
    }

    private static SwipeMenuListView notices(AppHost host) {
        return ((PullToRefreshMenuView) host.current.findViewById(R.id.notify_listView)).getRefreshableView();
    }
}
