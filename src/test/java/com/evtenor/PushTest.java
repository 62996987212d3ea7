/*
 * Checks that messages pushed by a second signed-in user reach the parent as system notifications.
 * A teacher peer on the same backend sends a chat message to user 12 and a system message to class
 * 1, and after each send the test polls the notification manager through shown(). After the peer
 * closes, it checks the homework notice's title and that the chat notification has a content line.
 * It then fires the chat notification's pending intent and waits for the chat screen to list the
 * message.
 */
package com.evtenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.evtenor.activity.ChatActivity;
import com.evtenor.activity.R;
import com.evtenor.dao.model.MsgItem;
import com.evtenor.netty.client.Client;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import backend.BackendServer;

/** A chat message and a homework notice pushed to the parent show as notifications; one opens its chat. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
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
    public void pushedMessagesShowAsNotifications() throws Exception {
        AppHost host = new AppHost().signIn("13900000002", "parent123");
        // Try-with-resources closes the peer before the notifications are inspected; the
        // notifications must still be in the manager afterwards.
        try (AppHost.Peer teacher = new AppHost.Peer(backend, "13900000001", "teach123")) {
            teacher.send(ProtoIncPB.CMD_SendChatMessageReq, HfProtocol.SendChatMessageReq.newBuilder().setToUserId(12).setMsgType(1)
                    .setMsgContent("请带一件外套").build());
            assertTrue(host.runUntil(h -> shown("请带一件外套") != null, 10000));
            teacher.send(ProtoIncPB.CMD_SendSysMessageReq, HfProtocol.SendSysMessageReq.newBuilder().setSchoolId(1001).addToClassId(1)
                    .setUserDirection(2).setMsgType(1).setMsgTitle("今日作业").setMsgContent("读绘本").setUserName("王老师").build());
            assertTrue(host.runUntil(h -> shown("今日作业") != null, 10000));
        }
        // The title shown is the app's label for the message type, not the title that was sent.
        assertEquals("家庭作业", shadowOf(shown("今日作业")).getContentTitle());
        assertNotNull("a line under the chat title", shadowOf(shown("请带一件外套")).getContentText());

        // Sending the content intent starts what it wraps, as a tap on the notification would.
        shown("请带一件外套").contentIntent.send();
        assertTrue(host.runUntil(h -> h.showing(ChatActivity.class) && h.rows(R.id.msg_listView, MsgItem.class)
                .stream().anyMatch(m -> "请带一件外套".equals(m.getContent())), 10000));
    }

    /** The notification showing that text or opening the chat message with it, or null. */
    private static Notification shown(String text) {
        for (Notification n : shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // Chat notifications are matched by the MsgItem extra saved in their pending intent,
            // since their content text need not equal the message; a notification without a
            // content intent is matched by text only.
            MsgItem chat = n.contentIntent == null ? null
                    : (MsgItem) shadowOf(n.contentIntent).getSavedIntent().getSerializableExtra("msgItem");
            // The first match in the manager's order is returned; String.valueOf keeps a missing
            // content text from throwing.
            if (text.equals(String.valueOf(shadowOf(n).getContentText())) || chat != null && text.equals(chat.getContent())) {
                return n;
            }
        }
        return null;
    }
}
