package com.evtenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evtenor.activity.ChatActivity;
import com.evtenor.activity.ContactActivity;
import com.evtenor.activity.HomePageActivity;
import com.evtenor.activity.R;
import com.evtenor.dao.model.ContactClassModel;
import com.evtenor.dao.model.ContactSchoolModel;
import com.evtenor.dao.model.ContactUserModelV2;
import com.evtenor.dao.model.MsgItem;
import com.evtenor.dao.model.MsgState;
import com.evtenor.netty.client.Client;

import cn.velvodex.protocol.HfProtocol;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** J11: the teacher writes to a parent from the contacts, the parent answers; the conversation list shows it. */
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
        host.tap(R.id.communiCate_layout);
        assertTrue(host.runUntil(h -> h.current.findViewById(R.id.tocontant) != null, 5000));
        host.tap(R.id.tocontant);
        assertTrue(host.runUntil(h -> h.showing(ContactActivity.class)
                && h.tapRow(R.id.contants_list, ContactSchoolModel.class, s -> true), 10000));
        assertTrue(host.runUntil(h -> h.tapRow(R.id.class_list, ContactClassModel.class, c -> true), 10000));
        assertTrue(host.runUntil(h -> h.tapRow(R.id.contants_list, ContactUserModelV2.class,
                u -> u.getUserName().equals("王爸爸")), 10000));
        assertTrue(host.runUntil(h -> h.showing(ChatActivity.class), 10000));

        try (AppHost.Peer father = new AppHost.Peer(backend, "13900000002", "parent123")) {
            host.type(R.id.circle_publicd_discuss_edit_input, "明天放学我来接").tap(R.id.send_message_tv);
            assertTrue(host.runUntil(h -> !father.received(276).isEmpty(), 10000));
            HfProtocol.NotifyChatMessage got = HfProtocol.NotifyChatMessage.parseFrom(father.received(276).get(0));
            assertEquals("明天放学我来接", got.getMsgContent());
            assertEquals(11, got.getFromUserId());
            assertTrue(host.runUntil(h -> messages(h).equals("[明天放学我来接 SUCCESS]"), 10000));

            father.send(303, HfProtocol.SendChatMessageReq.newBuilder().setToUserId(11).setMsgType(1)
                    .setMsgContent("好的，谢谢老师").build());
            assertTrue(host.runUntil(h -> messages(h).equals("[明天放学我来接 SUCCESS, 好的，谢谢老师 SUCCESS]"), 10000));
        }

        host.current.finish();
        host.open(HomePageActivity.class).tap(R.id.communiCate_layout);
        assertTrue(host.runUntil(h -> h.rows(R.id.message_list_listView, MsgItem.class).stream()
                .anyMatch(m -> "好的，谢谢老师".equals(m.getContent())), 10000));
    }

    private static String messages(AppHost host) {
        java.util.List<String> shown = new java.util.ArrayList<>();
        for (MsgItem m : host.rows(R.id.msg_listView, MsgItem.class)) {
            shown.add(m.getContent() + " " + m.getMsgState());
        }
        return shown.toString();
    }
}
