/*
 * Signs in as a teacher, goes from the communication tab to the notice list, and opens the compose
 * screen. There it picks a school, the all-parents receiver group and a generated picture, then
 * sends. A second connection, signed in as a parent, must receive the pushed notice with the right
 * title, type and one image, and that image must download over HTTP. The notice list kept from
 * earlier must then show the new notice first.
 */
package com.evtenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.evtenor.activity.NotifyListActivity;
import com.evtenor.activity.R;
import com.evtenor.activity.SendNotifyActivity;
import com.evtenor.activity.SysMsgSelectSchoolActivity;
import com.evtenor.netty.client.Client;
import com.evtenor.utils.res.ResManager;
import com.evtenor.utils.res.ResUrlType;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;

import backend.BackendServer;

/** The teacher sends a homework notice with a picture to the parents of class 1. */
@RunWith(RobolectricTestRunner.class)
public class SendNotifyTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = AppHost.startBackend();
    }

    @After
    public void tearDown() throws Exception {
        // Client.getInstance() hands back one shared client, so it is disconnected before the
        // backend it talks to closes.
        Client.getInstance().disconnect();
        backend.close();
    }

    @Test
    public void sendsNoticeWithPictureToParents() throws Exception {
        AppHost host = new AppHost().signIn("13900000001", "teach123");
        host.tap(R.id.communiCate_layout);
        assertTrue(host.runUntil(h -> h.current.findViewById(R.id.home_work_ll) != null, 5000));
        host.tap(R.id.home_work_ll);
        assertTrue(host.runUntil(h -> h.showing(NotifyListActivity.class), 10000));
        // Kept so this list can be checked again after the compose screen finishes.
        Activity list = host.current;
        host.tap(R.id.hf_base_btn_right);
        assertTrue(host.runUntil(h -> h.showing(SendNotifyActivity.class), 10000));
        SendNotifyActivity send = (SendNotifyActivity) host.current;

        host.tap(R.id.ll_school);
        assertTrue(host.runUntil(h -> h.showing(SysMsgSelectSchoolActivity.class)
                && ((ListView) h.current.findViewById(R.id.lv_selclass)).getAdapter() != null, 10000));
        ListView schools = host.current.findViewById(R.id.lv_selclass);
        // Position getHeaderViewsCount() is the first data row past any headers; clicking its
        // select area chooses that school.
        schools.getAdapter().getView(schools.getHeaderViewsCount(), null, schools).findViewById(R.id.ll_select_class).performClick();
        host.tap(R.id.hf_base_right_lin);
        // The picker's intent, result code and result data are handed to the compose screen by
        // hand, and the host is then pointed back at it.
        shadowOf(send).receiveResult(host.current.getIntent(), shadowOf(host.current).getResultCode(),
                shadowOf(host.current).getResultIntent());
        host.current = send;

        host.tap(R.id.ll_receiver);
        // The receiver picker is a popup window, read through the latest popup the shadow
        // application recorded; it is ready once its adapter has two groups.
        assertTrue(host.runUntil(h -> receivers().getGroupCount() == 2, 10000));
        ExpandableListView view = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.elv_receiver);
        assertEquals("所有家长", receivers().getChild(1, 1));
        // Child 1 of group 1 is the all-parents entry asserted just above.
        receivers().getChildView(1, 1, false, null, view).findViewById(R.id.ll_child_receiver).performClick();

        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "homework.png");
        // Writes a 40 by 30 RGB PNG into the app's files directory as the picture to attach.
        javax.imageio.ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        send.saveImagePath(Collections.singletonList(photo.getPath()));
        host.type(R.id.et_notify_topic, "今日作业").type(R.id.et_notify_content, "画一幅春天的画");
        try (AppHost.Peer father = new AppHost.Peer(backend, "13900000002", "parent123")) {
            // Runs the host for 500 ms with a condition that never holds, so queued work such as
            // the parent's sign-in proceeds before the send; the result is ignored.
            host.runUntil(h -> false, 500);
            host.tap(R.id.hf_base_right_lin);
            // Done only once the compose screen is finishing and the parent has at least one
            // NotifySysMessage.
            assertTrue(host.runUntil(h -> send.isFinishing() && !father.received(ProtoIncPB.CMD_NotifySysMessage).isEmpty(), 20000));
            HfProtocol.NotifySysMessage notice = HfProtocol.NotifySysMessage.parseFrom(father.received(ProtoIncPB.CMD_NotifySysMessage).get(0));
            assertEquals("今日作业", notice.getMsgTitle());
            assertEquals(1, notice.getMsgType());
            assertEquals(1, notice.getImagesCount());
            // The notice's image name is appended to the picture download URL; any non-empty body
            // passes.
            try (InputStream image = new URL(ResManager.getUpAndDownLoadUrl(ResUrlType.CHAT_PIC_GET) + notice.getImages(0)).openStream()) {
                assertTrue(image.readAllBytes().length > 0);
            }
        }
        host.current = list;
        android.widget.HeaderViewListAdapter rows = (android.widget.HeaderViewListAdapter)
                ((com.evtenor.view.PullToRefresh.PullToRefreshMenuView) list.findViewById(R.id.notify_listView))
                        .getRefreshableView().getAdapter();
        // The row adapter is wrapped twice, so two unwraps reach the NotifyListAdapter whose first
        // item must carry the new title.
        assertTrue(host.runUntil(h -> ((com.evtenor.adapter.NotifyListAdapter) ((android.widget.WrapperListAdapter)
                rows.getWrappedAdapter()).getWrappedAdapter()).getmList().get(0).getMsgTitle().equals("今日作业"), 5000));
    }

    /**
     * Looks the popup up on each call, so it always reads the latest popup window.
     */
    private static ExpandableListAdapter receivers() {
        ExpandableListView view = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.elv_receiver);
        return view.getExpandableListAdapter();
    }
}
