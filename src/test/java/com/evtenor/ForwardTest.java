/*
 * A teacher sends a text in a chat, long-presses it and picks the third dialog item to reach the
 * forward screen. The teacher then walks school, class and member. A second connection, an
 * AppHost.Peer signed in as another parent, collects what the backend pushes to it. The test
 * passes when that peer holds a chat notification whose content is the forwarded text.
 * try-with-resources closes the peer before tearDown disconnects the shared client.
 */
package com.evtenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.evtenor.HFBaseActivity;
import com.evtenor.activity.R;
import com.evtenor.activity.TransmitActivity;
import com.evtenor.dao.model.ContactClassModel;
import com.evtenor.dao.model.ContactSchoolModel;
import com.evtenor.dao.model.ContactUserModelV2;
import com.evtenor.netty.client.Client;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The teacher forwards a message of one chat to another parent. */
@RunWith(RobolectricTestRunner.class)
public class ForwardTest {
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
    public void forwardsTextToAnotherParent() throws Exception {
        AppHost host = new AppHost().signIn("13900000001", "teach123").openChatWith("王爸爸");
        try (AppHost.Peer mother = new AppHost.Peer(backend, "13900000003", "parent123")) {
            host.type(R.id.circle_publicd_discuss_edit_input, "周五下午开家长会").tap(R.id.send_message_tv);
            ListView chat = host.current.findViewById(R.id.msg_listView);
            // Header rows count as adapter items, so the sent message exists only once the count
            // passes the header count; that same offset is the first message's position.
            assertTrue(host.runUntil(h -> chat.getAdapter().getCount() > chat.getHeaderViewsCount(), 5000));
            // The long-click listener is called directly, with a null view, at the first message's
            // position.
            chat.getOnItemLongClickListener().onItemLongClick(chat, null, chat.getHeaderViewsCount(), 0);
            // Index 2 is the third entry of the long-press dialog.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
            assertTrue(host.runUntil(h -> h.showing(TransmitActivity.class)
                    && h.tapRow(R.id.contants_list, ContactSchoolModel.class, s -> true), 10000));
            // A class ticked, then opened: send with no member ticked asks for one and forwards nothing.
            assertTrue(host.runUntil(h -> h.row(R.id.contants_list, "小一班") != null, 10000));
            // At school level the class row's checkbox must be visible before it is clicked.
            View tick = host.row(R.id.contants_list, "小一班").findViewById(R.id.contacts_class_cb);
            assertEquals(View.VISIBLE, tick.getVisibility());
            tick.performClick();
            assertTrue(host.runUntil(h -> h.tapRow(R.id.contants_list, ContactClassModel.class, c -> true), 10000));
            assertTrue(host.runUntil(h -> h.row(R.id.contants_list, "李妈妈") != null, 10000));
            ((HFBaseActivity) host.current).getRightImg().performClick();
            // The toast is read straight after the send click, with no wait.
            assertEquals("请选择联系人", ShadowToast.getTextOfLatestToast());
            // Tapping the member row is the last action; nothing else is tapped before the peer is
            // checked.
            assertTrue(host.runUntil(h -> h.tapRow(R.id.contants_list, ContactUserModelV2.class,
                    u -> u.getUserName().equals("李妈妈")), 10000));
            assertTrue(host.runUntil(h -> !mother.received(ProtoIncPB.CMD_NotifyChatMessage).isEmpty(), 10000));
            // Only the first pushed chat notification is parsed as protobuf and its content
            // compared.
            assertEquals("周五下午开家长会", HfProtocol.NotifyChatMessage.parseFrom(mother.received(ProtoIncPB.CMD_NotifyChatMessage).get(0)).getMsgContent());
        }
    }
}
