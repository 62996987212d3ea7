package com.evtenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evtenor.activity.R;
import com.evtenor.dao.model.GroupType;
import com.evtenor.dao.model.MsgItem;
import com.evtenor.netty.client.Client;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * The teacher writes to a parent from the contacts, the parent answers; a message written while the backend
 * is away goes out once the app is signed in again; the conversation list shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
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
    public void textReachesParentAndAnswerShows() throws Exception {
        AppHost host = new AppHost().signIn("13900000001", "teach123");
        android.app.Activity home = host.current;
        host.openChatWith("王爸爸");

        try (AppHost.Peer father = new AppHost.Peer(backend, "13900000002", "parent123")) {
            host.type(R.id.circle_publicd_discuss_edit_input, "明天放学我来接").tap(R.id.send_message_tv);
            assertTrue(host.runUntil(h -> !father.received(ProtoIncPB.CMD_NotifyChatMessage).isEmpty(), 10000));
            HfProtocol.NotifyChatMessage got = HfProtocol.NotifyChatMessage.parseFrom(father.received(ProtoIncPB.CMD_NotifyChatMessage).get(0));
            assertEquals("明天放学我来接", got.getMsgContent());
            assertEquals(11, got.getFromUserId());
            assertTrue(host.runUntil(h -> messages(h).equals("[明天放学我来接 SUCCESS]"), 10000));

            father.send(ProtoIncPB.CMD_SendChatMessageReq, HfProtocol.SendChatMessageReq.newBuilder().setToUserId(11).setMsgType(1)
                    .setMsgContent("好的，谢谢老师").build());
            assertTrue(host.runUntil(h -> messages(h).equals("[明天放学我来接 SUCCESS, 好的，谢谢老师 SUCCESS]"), 10000));
        }

        // The backend goes away: a message written meanwhile fails, and is sent once the app is signed in again.
        int port = backend.port();
        backend.close();
        assertTrue(host.runUntil(h -> !Client.getInstance().isConnection(), 10000));
        host.type(R.id.circle_publicd_discuss_edit_input, "到了吗").tap(R.id.send_message_tv);
        assertTrue(host.runUntil(h -> messages(h).endsWith("到了吗 FAIL]"), 10000));
        backend = new BackendServer(port, java.nio.file.Paths.get("stubs/backend/seed.txt"));
        backend.start();
        assertTrue(host.runUntil(h -> messages(h).endsWith("到了吗 SUCCESS]"), 20000));
        try (AppHost.Peer father = new AppHost.Peer(backend, "13900000002", "parent123")) {
            father.send(ProtoIncPB.CMD_GetChatMessageListByIdReq, HfProtocol.GetChatMessageListByIdReq.newBuilder().setAudienceId(11).setAudienceType(1)
                    .setCount(10).build());
            assertTrue(host.runUntil(h -> father.received(ProtoIncPB.CMD_NotifyChatHistory).stream().anyMatch(b -> new String(b,
                    java.nio.charset.StandardCharsets.UTF_8).contains("到了吗")), 10000));
        }

        host.backTo(home);
        assertTrue(host.runUntil(h -> h.rows(R.id.message_list_listView, MsgItem.class).stream()
                .anyMatch(m -> "12".equals(m.getAudienceId()) // its last message: both carry the same second
                        && java.util.Arrays.asList("明天放学我来接", "好的，谢谢老师", "到了吗").contains(m.getContent())), 10000));

        // A chat's group type is stored as its number: a mixed group's reads back as mixed, a virtual one's as virtual.
        assertEquals(GroupType.MIX, GroupType.getType(GroupType.MIX.value()));
        assertEquals(GroupType.VIRTUAL, GroupType.getType(GroupType.VIRTUAL.value()));
    }

    private static String messages(AppHost host) {
        java.util.List<String> shown = new java.util.ArrayList<>();
        for (MsgItem m : host.rows(R.id.msg_listView, MsgItem.class)) {
            shown.add(m.getContent() + " " + m.getMsgState());
        }
        return shown.toString();
    }
}
