// Part of the backend stand-in (see BackendServer): chat messages to a user, to a class (group)
// and to several users at once, pushed to the receivers' connections; history; channel messages
// (seeded articles whose pages the resource web server keeps) and their updates; and the publish
// step of chat photo and voice uploads.
package backend;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class Chat {
    static final int TO_USER = 1;
    static final int TO_CLASS = 2;
    static final int FROM_CHANNEL = 3;
    /** Message type of a JSON body (a channel's article, a voice message). */
    static final int JSON = 6;

    static final class Message {
        int id;
        int from;
        /** A user, a class, or for a channel's message 0 (all its readers). */
        int to;
        int audienceType;
        String content;
        int type;
        long time;
    }

    private final List<Message> messages = new ArrayList<>();
    private final BackendServer server;
    private final Store store;

    private Chat(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    private Message keep(int from, int to, int audienceType, String content, int type) {
        Message m = new Message();
        m.id = store.nextId();
        m.from = from;
        m.to = to;
        m.audienceType = audienceType;
        m.content = content;
        m.type = type;
        m.time = System.currentTimeMillis() / 1000;
        messages.add(m);
        return m;
    }

    private void pushToUser(Message m) throws Exception {
        for (BackendServer.Conn to : server.connsOf(m.to)) {
            to.send(ProtoIncPB.CMD_NotifyChatMessage, HfProtocol.NotifyChatMessage.newBuilder().setAudienceId(m.from).setFromUserId(m.from)
                    .setToUserId(m.to).setMsgId(m.id).setMsgTime(m.time).setMsgType(m.type)
                    .setMsgContent(m.content).build());
        }
    }

    /** Whether a message belongs to the user's conversation with that audience (user, class or channel). */
    private boolean inConversation(Message m, int userId, int audienceType, int audienceId) {
        if (m.audienceType != audienceType) {
            return false;
        }
        if (audienceType == TO_USER) {
            return m.from == userId && m.to == audienceId || m.from == audienceId && m.to == userId;
        }
        return audienceType == TO_CLASS ? m.to == audienceId : m.from == audienceId && (m.to == 0 || m.to == userId);
    }

    static void register(BackendServer server) {
        Chat chat = new Chat(server);
        Store store = server.store;
        for (String[] f : store.records.getOrDefault("channel_msg", new ArrayList<>())) {
            Files.Resource page = server.files.keep("html", f[3].getBytes(StandardCharsets.UTF_8));
            com.google.gson.JsonObject article = new com.google.gson.JsonObject();
            article.addProperty("cmd", 2);
            article.addProperty("res", "0");
            article.addProperty("title", f[2]);
            article.addProperty("uri", String.valueOf(page.id));
            chat.keep(Integer.parseInt(f[1]), 0, FROM_CHANNEL, article.toString(), JSON);
        }

        server.on(ProtoIncPB.CMD_SendChatMessageReq, (c, req) -> {
            HfProtocol.SendChatMessageReq in = HfProtocol.SendChatMessageReq.parseFrom(req.body);
            HfProtocol.SendChatMessageRes.Builder res = HfProtocol.SendChatMessageRes.newBuilder()
                    .setContextId(in.getContextId()).setResult(store.users.containsKey(in.getToUserId()));
            if (res.getResult()) {
                Message m = chat.keep(c.user.id, in.getToUserId(), TO_USER, in.getMsgContent(), in.getMsgType());
                res.setMsgId(m.id).setMsgTime(m.time);
                chat.pushToUser(m);
            }
            c.send(ProtoIncPB.CMD_SendChatMessageRes, res.build());
        });

        // To a class the sender belongs to: every other member gets it.
        server.on(ProtoIncPB.CMD_SendGroupMessageReq, (c, req) -> {
            HfProtocol.SendGroupMessageReq in = HfProtocol.SendGroupMessageReq.parseFrom(req.body);
            HfProtocol.SendChatMessageRes.Builder res = HfProtocol.SendChatMessageRes.newBuilder()
                    .setContextId(in.getContextId()).setResult(store.classes.containsKey(in.getToGroupId())
                            && Contacts.membersOf(store, in.getToGroupId()).contains(c.user.id));
            if (res.getResult()) {
                Message m = chat.keep(c.user.id, in.getToGroupId(), TO_CLASS, in.getMsgContent(), in.getMsgType());
                res.setMsgId(m.id).setMsgTime(m.time);
                for (int member : Contacts.membersOf(store, m.to)) {
                    for (BackendServer.Conn to : server.connsOf(member)) {
                        if (member != c.user.id) {
                            to.send(ProtoIncPB.CMD_NotifyGroupMessage, HfProtocol.NotifyGroupMessage.newBuilder().setAudienceId(m.to).setToGroupId(m.to)
                                    .setFromUserId(m.from).setMsgId(m.id).setMsgTime(m.time).setMsgType(m.type)
                                    .setMsgContent(m.content).build());
                        }
                    }
                }
            }
            c.send(ProtoIncPB.CMD_SendGroupMessageRes, res.build());
        });

        // The same message to several users, each its own message.
        server.on(ProtoIncPB.CMD_MulticastMessageReq, (c, req) -> {
            HfProtocol.MulticastMessageReq in = HfProtocol.MulticastMessageReq.parseFrom(req.body);
            HfProtocol.MulticastMessageRes.Builder res = HfProtocol.MulticastMessageRes.newBuilder()
                    .setContextId(in.getContextId()).setMsgTime(System.currentTimeMillis() / 1000);
            for (HfProtocol.MulticastMessageReq.ToUser to : in.getToUserListList()) {
                HfProtocol.MulticastMessageRes.ResultItem.Builder item = res.addResListBuilder()
                        .setContextId(to.getContextId()).setResult(store.users.containsKey(to.getUserId()));
                if (item.getResult()) {
                    Message m = chat.keep(c.user.id, to.getUserId(), TO_USER, in.getMsgContent(), in.getMsgType());
                    item.setMsgId(m.id);
                    chat.pushToUser(m);
                }
            }
            c.send(ProtoIncPB.CMD_MulticastMessageRes, res.build());
        });

        // A receiver's acknowledgement of a pushed message: nothing to answer.
        server.on(ProtoIncPB.CMD_NotifyMessageResult, (c, req) -> {
        });

        // The conversation's messages before msg_id (0: the newest), count at most, each as a
        // NotifyChatHistory, then how many came.
        server.on(ProtoIncPB.CMD_GetChatMessageListByIdReq, (c, req) -> {
            HfProtocol.GetChatMessageListByIdReq in = HfProtocol.GetChatMessageListByIdReq.parseFrom(req.body);
            List<Message> found = new ArrayList<>();
            for (Message m : chat.messages) {
                if (chat.inConversation(m, c.user.id, in.getAudienceType(), in.getAudienceId())
                        && (in.getMsgId() == 0 || m.id < in.getMsgId())) {
                    found.add(m);
                }
            }
            found = found.subList(Math.max(0, found.size() - in.getCount()), found.size());
            for (Message m : found) {
                c.send(ProtoIncPB.CMD_NotifyChatHistory, HfProtocol.NotifyChatHistory.newBuilder().setAudienceId(in.getAudienceId())
                        .setAudienceType(m.audienceType).setFromUserId(m.from).setToUserId(m.to == 0 ? c.user.id : m.to)
                        .setMsgId(m.id).setMsgTime(m.time).setMsgType(m.type).setMsgContent(m.content).build());
            }
            c.send(ProtoIncPB.CMD_GetChatMessageListRes, HfProtocol.GetChatMessageListRes.newBuilder().setCount(found.size()).build());
        });

        // For each channel the user reads with messages past the anchor: its newest one and how many.
        server.on(ProtoIncPB.CMD_GetChannelUpdatedReq, (c, req) -> {
            HfProtocol.GetChannelUpdatedReq in = HfProtocol.GetChannelUpdatedReq.parseFrom(req.body);
            HfProtocol.GetChannelUpdatedRes.Builder res = HfProtocol.GetChannelUpdatedRes.newBuilder();
            int anchor = in.getAnchor();
            for (Contacts.Channel ch : Contacts.channelsOf(store, c.user.id, 0)) {
                List<Message> news = Store.list(chat.messages, m -> m.audienceType == FROM_CHANNEL && m.from == ch.id
                        && (m.to == 0 || m.to == c.user.id) && m.id > in.getAnchor());
                if (!news.isEmpty()) {
                    Message m = news.get(news.size() - 1);
                    res.addData(HfProtocol.GetChannelUpdatedRes.ChannelData.newBuilder().setChannelId(ch.id)
                            .setChannelName(ch.name).setChannelType(ch.type).setToUserId(c.user.id).setMsgId(m.id)
                            .setMsgTime(m.time).setMsgType(m.type).setMsgContent(m.content).setNewcount(news.size()));
                    anchor = Math.max(anchor, m.id);
                }
            }
            c.send(ProtoIncPB.CMD_GetChannelUpdatedRes, res.setAnchor(anchor).build());
        });
    }
}
