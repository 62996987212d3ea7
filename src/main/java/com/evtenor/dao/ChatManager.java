/*
 * Keeps the local chat history and the socket send path in step. The getChatList variants and
 * getMessageList turn stored ChatModel and ChatMixModel rows into MsgItem objects for the screens.
 * saveSendMsg stores an outgoing message first; sendMsg then builds a protobuf request and hands
 * it to EventCenter as a PacketEvent, and update() writes each response, upload result or error
 * back through the DAOs and dispatches REFRESH_CHAT_LIST_UI. MyUserUtil.msgItemIdList and
 * mixMsgItemIdList hold the contextIds of messages awaiting a response: sendMsg adds them,
 * responses remove them, and NET_ERROR or RESEND_FILE marks those still listed as failed. A
 * mixed-group message is one ChatMixModel row plus one single-chat ChatModel row per recipient,
 * linked by mixContextId, so saveSendMsg must run before sendMsg for the ids in the request to
 * exist.
 */
package com.evtenor.dao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.activity.SendNotifyActivity;
import com.evtenor.dao.model.AudienceType;
import com.evtenor.dao.model.ChatMixModel;
import com.evtenor.dao.model.ChatModel;
import com.evtenor.dao.model.ContactChannelModel;
import com.evtenor.dao.model.ContactClassModel;
import com.evtenor.dao.model.ContactUserModel;
import com.evtenor.dao.model.GroupType;
import com.evtenor.dao.model.MsgItem;
import com.evtenor.dao.model.MsgState;
import com.evtenor.dao.model.MsgType;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.model.ComparatorMsgItem;
import com.evtenor.model.ComparatorMsgItemId;
import com.evtenor.socket.Packet;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.HfMessageUtil;
import com.evtenor.utils.MyUserUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * The lint suppression covers the new Integer(...) calls below; boxing explicitly makes
 * List.remove pick remove(Object) and delete a matching id value instead of treating the int as an
 * index.
 */
@SuppressLint("UseValueOf")
public class ChatManager implements EventUpdateListener {


    /**
     * volatile, so the double-checked locking in getInstance never hands another thread a partly
     * constructed instance.
     */
    private static volatile ChatManager instance = null;

    /**
     * Chat and mix DAOs are fetched once, with the Context of the first getInstance call, and kept
     * for the life of the singleton.
     */
    private ChatDao chatDao;
    private ChatMixDao mixDao;

    /**
     * Contact user lookups supply names and avatars for single chats and for the AUDIENCE_AD
     * fallback in getMessageList.
     */
    private ContactUserModelDao contactUserDao;
    /**
     * Channel lookups name cmd 2 rows in the history loaders and AUDIENCE_AD conversations in
     * getMessageList.
     */
    private ContactChannelDao channelDao;

    /**
     * Class lookups give group conversations their name and class type, which becomes the
     * GroupType of the list entry.
     */
    private ContactClassDao contactClassDao;
    /**
     * Tag for the Log calls, taken from the runtime class name.
     */
    private String TAG = getClass().getSimpleName();

    /**
     * Runs once, inside the lock in getInstance. Besides fetching the DAOs it subscribes this
     * object to seven event ids, so from then on each of them reaches update().
     */
    private ChatManager(Context context) {
        chatDao = DaoFactory.getChatDao(context);
        mixDao = DaoFactory.getChatMixDao(context);

        contactUserDao = AppBaseDaoFactory.getContactUserDao(context);
        channelDao = DaoFactory.getmContactChannelDao(context);
        contactClassDao = DaoFactory.getmContactClassDao(context);

        // Each id registered here has a matching case in update(); any other id would fall to its
        // default branch and do nothing.
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_SendChatMessageRes, this);
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_SendGroupMessageRes, this);
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_MulticastMessageRes, this);
        EventCenter.addEventUpdateListener(Source.UPLOAD_CHAT_PHOTO_COMPLETE, this);
        EventCenter.addEventUpdateListener(Source.UPLOAD_CHAT_VOICE_COMPLETE, this);
        EventCenter.addEventUpdateListener(Source.NET_ERROR, this);
        EventCenter.addEventUpdateListener(Source.RESEND_FILE, this);
    }

    /**
     * The unsynchronized first check keeps later calls cheap; the second check inside the lock
     * stops two threads that both saw null from building two instances. The context matters only
     * on the first call; later callers get the existing instance whatever context they pass.
     */
    public static ChatManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ChatManager.class) {
                if (instance == null) {
                    instance = new ChatManager(context);
                }
            }
        }
        return instance;
    }


    /**
     * Loads a whole conversation with no time bound, unlike getChatList, and when a contact or
     * channel lookup returns null the name and avatar keep their earlier values. Returns null
     * instead of a list when anything inside throws, so callers must check.
     */
    public LinkedList<MsgItem> getChatListTwo(MsgItem item) {
        try {
            LinkedList<MsgItem> chatLists = new LinkedList<MsgItem>();
            LinkedList<MsgItem> failChatLists = new LinkedList<MsgItem>();
            // Mixed groups live in the mix table, keyed by the joined recipient ids, so they take
            // their own path and return early.
            if (item.getAudienceType() == AudienceType.GROUP && item.getGroupType() == GroupType.MIX) {
                failChatLists.clear();
                // Joins recipient ids with commas and no trailing separator: recipients 12, 45 and
                // 7 give "12,45,7". That string becomes every loaded item's toId and is the key
                // passed to mixDao.getChatList.
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < item.getListItem().size(); i++) {

                    sb.append(item.getListItem().get(i).getToId());
                    if (i != item.getListItem().size() - 1)
                        sb.append(",");
                }

                // The cast requires the DAO to return a LinkedList; otherwise the
                // ClassCastException reaches the catch and the method returns null.
                LinkedList<ChatMixModel> mixList = (LinkedList<ChatMixModel>) mixDao
                        .getChatList(sb.toString());

                // 消息转换
                for (int i = 0; i < mixList.size(); i++) {
                    ChatMixModel chatModel = mixList.get(i);

                    // Mix rows carry no server packet id, so -1 is passed. The name is the
                    // comma-joined mixNames, the avatar is null, the item counts as read, and the
                    // request's recipient list is attached to each item.
                    MsgItem msgItem = new MsgItem(chatModel.getFromId(), sb.toString(),
                            chatModel.getAudienceId(), -1, chatModel.getMixNames(),
                            MsgType.getType(chatModel.getMsgType()), chatModel.getMsgContent(), null,
                            chatModel.getVoicePath(), chatModel.getPropertyFirst(),
                            chatModel.getMsgTime(),
                            AudienceType.getType(chatModel.getSenderType()), GroupType.MIX,
                            MsgState.getType(chatModel.getMsgState()), true, item.getListItem());
                    // contextId holds the local row id; the update, delete and forward methods
                    // find the row by it.
                    msgItem.setContextId(chatModel.getId());
                    // Failed messages are held back and appended after all others, so they end up
                    // at the end of the returned list.
                    if (msgItem.getMsgState() == MsgState.FAIL) {
                        failChatLists.add(msgItem);
                    } else {
                        chatLists.add(msgItem);
                    }
                }


                // add(size, x) appends, so order inside each group is kept: stored states SUCCESS,
                // FAIL, SENDING, FAIL come out as SUCCESS, SENDING, then the two FAILs in their
                // stored order.
                for (int i = 0; i < failChatLists.size(); i++) {
                    chatLists.add(chatLists.size(), failChatLists.get(i));
                }
                return chatLists;
            }
            // On the non-mix path audienceId must parse as an int; otherwise NumberFormatException
            // reaches the catch and null is returned.
            failChatLists.clear();
            LinkedList<ChatModel> dbLists = (LinkedList<ChatModel>) chatDao.getChatList(
                    Integer.parseInt(item.getAudienceId()), item.getAudienceType().value());

            contactUserDao.getContactUserModelByUserId(Integer.parseInt(item.getToId()));
            // The sender and channel lookups use the request item's fromId and toId, not each
            // row's ids, so every non-channel row gets the same name and avatar.
            ContactUserModel recUserModel = contactUserDao.getContactUserModelByUserId(item.getFromId());
            ContactChannelModel recChannelModel = channelDao.getChannelById(Integer.parseInt(item.getToId()));
            ContactChannelModel sendChannelModel = channelDao.getChannelById(item.getFromId());
            // Declared outside the loop, so a row whose branch assigns nothing keeps the previous
            // row's name and avatar; if the first row is such a row, it gets empty strings.
            String recName = "", recAvatarUrl = "";

            for (int i = 0; i < dbLists.size(); i++) {
                ChatModel chatModel = dbLists.get(i);

                int cType = chatModel.getAudienceId();
                // cmd 2 rows are channel messages: only the name is chosen, and recAvatarUrl keeps
                // whatever value it had.
                if (chatModel.getCmd() == 2) {//频道消息
                    if (sendChannelModel != null) {
                        // A channel row takes the sender channel's name when its audience id
                        // equals that channel's id, and otherwise the target channel's name when
                        // that channel is found.
                        recName = cType == sendChannelModel.getChannelId() ? sendChannelModel
                                .getChannelName() : recChannelModel != null ? recChannelModel
                                .getChannelName() : recName;
                    } else if (recChannelModel != null) {
                        recName = recChannelModel.getChannelName();
                    }

                } else {
                    // When the request item's fromId is the logged-in user, the profile from
                    // MyUserUtil is used instead of the contact table.
                    if (item.getFromId() == MyUserUtil.getUserId()) {
                        recName = MyUserUtil.getUserName();
                        recAvatarUrl = MyUserUtil.getIconUrl();
                    } else if (recUserModel != null) {
                        recName = recUserModel.getUserName();
                        recAvatarUrl = recUserModel.getIconUrl();
                    }
                }
                // Ids become strings for MsgItem. The group type is copied from the request item
                // rather than read per row, and the recipient list is null for non-mix items.
                MsgItem msgItem = new MsgItem(chatModel.getFromId(), String.valueOf(chatModel.getToId()),
                        String.valueOf(chatModel.getAudienceId()), chatModel.getPacketId(), recName,
                        MsgType.getType(chatModel.getMsgType()),
                        chatModel.getMsgContent(), recAvatarUrl,
                        chatModel.getLocalPath(), chatModel.getPropertyFirst(),
                        chatModel.getMsgTime(),
                        AudienceType.getType(chatModel.getSenderType()), item.getGroupType(),
                        MsgState.getType(chatModel.getMsgState()), chatModel.isRead(), null);
                msgItem.setContextId(chatModel.getId());

                // cmd is copied for every row; the cmd 4 and 5 blocks below only add the extra
                // content those kinds carry.
                msgItem.setCmd(chatModel.getCmd());

                // cmd 4 rows carry announcer, author and audio content in addition to the text.
                if (chatModel.getCmd() == 4) {
                    msgItem.setAnnouncer(chatModel.getAnnouncer());
                    msgItem.setAuthor(chatModel.getAuthor());
                    msgItem.setAudioContent(chatModel.getAudioContent());
                }

                // cmd 5 rows carry the same extra fields as cmd 4, plus course id, price and
                // course URL.
                if (chatModel.getCmd() == 5) {
                    msgItem.setAnnouncer(chatModel.getAnnouncer());
                    msgItem.setAnnouncer(chatModel.getAnnouncer());

                    msgItem.setAudioContent(chatModel.getAudioContent());
                    msgItem.setAuthor(chatModel.getAuthor());

                    msgItem.setCourseId(chatModel.getCouseId());
                    msgItem.setPrice(chatModel.getCousePrice());
                    msgItem.setCourseUrl(chatModel.getCouseUrl());
                }
                if (msgItem.getMsgState() == MsgState.FAIL) {
                    failChatLists.add(msgItem);
                } else {
                    chatLists.add(msgItem);
                }
            }

            for (int i = 0; i < failChatLists.size(); i++) {
                chatLists.add(chatLists.size(), failChatLists.get(i));
            }
            return chatLists;

        } catch (Exception e) {
            // Every failure, including a parse error or a null DAO result, is only printed; the
            // caller sees null, not an empty list.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 根据会话id获取聊天记录
     */
    public LinkedList<MsgItem> getChatList(MsgItem item) {
        // Same flow as getChatListTwo, except that the single and group query also passes the
        // request item's msgTime to chatDao.getChatList.
        try {
            LinkedList<MsgItem> chatLists = new LinkedList<MsgItem>();
            LinkedList<MsgItem> failChatLists = new LinkedList<MsgItem>();
            if (item.getAudienceType() == AudienceType.GROUP && item.getGroupType() == GroupType.MIX) {
                failChatLists.clear();
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < item.getListItem().size(); i++) {

                    sb.append(item.getListItem().get(i).getToId());
                    if (i != item.getListItem().size() - 1)
                        sb.append(",");
                }

                LinkedList<ChatMixModel> mixList = (LinkedList<ChatMixModel>) mixDao
                        .getChatList(sb.toString());

                // 消息转换
                for (int i = 0; i < mixList.size(); i++) {
                    ChatMixModel chatModel = mixList.get(i);

                    MsgItem msgItem = new MsgItem(chatModel.getFromId(), sb.toString(),
                            chatModel.getAudienceId(), -1, chatModel.getMixNames(),
                            MsgType.getType(chatModel.getMsgType()), chatModel.getMsgContent(), null,
                            chatModel.getVoicePath(), chatModel.getPropertyFirst(),
                            chatModel.getMsgTime(),
                            AudienceType.getType(chatModel.getSenderType()), GroupType.MIX,
                            MsgState.getType(chatModel.getMsgState()), true, item.getListItem());
                    msgItem.setContextId(chatModel.getId());
                    if (msgItem.getMsgState() == MsgState.FAIL) {
                        failChatLists.add(msgItem);
                    } else {
                        chatLists.add(msgItem);
                    }
                }


                for (int i = 0; i < failChatLists.size(); i++) {
                    chatLists.add(chatLists.size(), failChatLists.get(i));
                }
                return chatLists;
            }
            failChatLists.clear();
            // msgTime is the third argument here; getChatListTwo and getChatListThree call the
            // two-argument query.
            LinkedList<ChatModel> dbLists = (LinkedList<ChatModel>) chatDao.getChatList(
                    Integer.parseInt(item.getAudienceId()), item.getAudienceType().value(), item.getMsgTime());

            contactUserDao.getContactUserModelByUserId(Integer.parseInt(item.getToId()));
            ContactUserModel recUserModel = contactUserDao.getContactUserModelByUserId(item.getFromId());
            ContactChannelModel recChannelModel = channelDao.getChannelById(Integer.parseInt(item.getToId()));
            ContactChannelModel sendChannelModel = channelDao.getChannelById(item.getFromId());
            String recName = "", recAvatarUrl = "";

            for (int i = 0; i < dbLists.size(); i++) {
                ChatModel chatModel = dbLists.get(i);

                int cType = chatModel.getAudienceId();
                if (chatModel.getCmd() == 2) {//频道消息
                    if (sendChannelModel != null) {
                        // Uses the sender channel's name when the row's audience id equals that
                        // channel's id, and the target channel's name otherwise.
                        recName = cType == sendChannelModel.getChannelId() ? sendChannelModel
                                .getChannelName() : recChannelModel
                                .getChannelName();
                    } else if (recChannelModel != null) {
                        recName = recChannelModel.getChannelName();
                    }

                } else {
                    // Same own-user check as in getChatListTwo; for any other sender, the contact
                    // found by the request item's fromId supplies name and avatar.
                    if (item.getFromId() == MyUserUtil.getUserId()) {
                        recName = MyUserUtil.getUserName();
                        recAvatarUrl = MyUserUtil.getIconUrl();
                    } else {
                        recName = recUserModel.getUserName();
                        recAvatarUrl = recUserModel.getIconUrl();
                    }
                }
                MsgItem msgItem = new MsgItem(chatModel.getFromId(), String.valueOf(chatModel.getToId()),
                        String.valueOf(chatModel.getAudienceId()), chatModel.getPacketId(), recName,
                        MsgType.getType(chatModel.getMsgType()),
                        chatModel.getMsgContent(), recAvatarUrl,
                        chatModel.getLocalPath(), chatModel.getPropertyFirst(),
                        chatModel.getMsgTime(),
                        AudienceType.getType(chatModel.getSenderType()), item.getGroupType(),
                        MsgState.getType(chatModel.getMsgState()), chatModel.isRead(), null);
                msgItem.setContextId(chatModel.getId());

                msgItem.setCmd(chatModel.getCmd());

                if (chatModel.getCmd() == 4) {
                    msgItem.setAnnouncer(chatModel.getAnnouncer());
                    msgItem.setAuthor(chatModel.getAuthor());
                    msgItem.setAudioContent(chatModel.getAudioContent());
                }

                if (chatModel.getCmd() == 5) {
                    msgItem.setAnnouncer(chatModel.getAnnouncer());
                    msgItem.setAnnouncer(chatModel.getAnnouncer());

                    msgItem.setAudioContent(chatModel.getAudioContent());
                    msgItem.setAuthor(chatModel.getAuthor());

                    msgItem.setCourseId(chatModel.getCouseId());
                    msgItem.setPrice(chatModel.getCousePrice());
                    msgItem.setCourseUrl(chatModel.getCouseUrl());
                }
                // Failed items are again collected separately and appended after all others.
                if (msgItem.getMsgState() == MsgState.FAIL) {
                    failChatLists.add(msgItem);
                } else {
                    chatLists.add(msgItem);
                }
            }

            for (int i = 0; i < failChatLists.size(); i++) {
                chatLists.add(chatLists.size(), failChatLists.get(i));
            }
            return chatLists;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    public LinkedList<MsgItem> getChatListThree(MsgItem item) {
        // Runs the same two-argument query as getChatListTwo, with no time bound, and builds each
        // MsgItem the same way.
        try {
            LinkedList<MsgItem> chatLists = new LinkedList<MsgItem>();
            LinkedList<MsgItem> failChatLists = new LinkedList<MsgItem>();
            if (item.getAudienceType() == AudienceType.GROUP && item.getGroupType() == GroupType.MIX) {
                failChatLists.clear();
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < item.getListItem().size(); i++) {

                    sb.append(item.getListItem().get(i).getToId());
                    if (i != item.getListItem().size() - 1)
                        sb.append(",");
                }

                LinkedList<ChatMixModel> mixList = (LinkedList<ChatMixModel>) mixDao
                        .getChatList(sb.toString());

                // 消息转换
                for (int i = 0; i < mixList.size(); i++) {
                    ChatMixModel chatModel = mixList.get(i);

                    MsgItem msgItem = new MsgItem(chatModel.getFromId(), sb.toString(),
                            chatModel.getAudienceId(), -1, chatModel.getMixNames(),
                            MsgType.getType(chatModel.getMsgType()), chatModel.getMsgContent(), null,
                            chatModel.getVoicePath(), chatModel.getPropertyFirst(),
                            chatModel.getMsgTime(),
                            AudienceType.getType(chatModel.getSenderType()), GroupType.MIX,
                            MsgState.getType(chatModel.getMsgState()), true, item.getListItem());
                    msgItem.setContextId(chatModel.getId());
                    if (msgItem.getMsgState() == MsgState.FAIL) {
                        failChatLists.add(msgItem);
                    } else {
                        chatLists.add(msgItem);
                    }
                }


                for (int i = 0; i < failChatLists.size(); i++) {
                    chatLists.add(chatLists.size(), failChatLists.get(i));
                }
                return chatLists;
            }
            failChatLists.clear();
            LinkedList<ChatModel> dbLists = (LinkedList<ChatModel>) chatDao.getChatList(
                    Integer.parseInt(item.getAudienceId()), item.getAudienceType().value());

            contactUserDao.getContactUserModelByUserId(Integer.parseInt(item.getToId()));
            ContactUserModel recUserModel = contactUserDao.getContactUserModelByUserId(item.getFromId());
            ContactChannelModel recChannelModel = channelDao.getChannelById(Integer.parseInt(item.getToId()));
            ContactChannelModel sendChannelModel = channelDao.getChannelById(item.getFromId());
            String recName = "", recAvatarUrl = "";

            for (int i = 0; i < dbLists.size(); i++) {
                ChatModel chatModel = dbLists.get(i);

                int cType = chatModel.getAudienceId();
                // cmd 2 rows are named after a channel; other rows are named after a user.
                if (chatModel.getCmd() == 2) {//频道消息
                    if (sendChannelModel != null) {
                        recName = cType == sendChannelModel.getChannelId() ? sendChannelModel
                                .getChannelName() : recChannelModel
                                .getChannelName();
                    } else if (recChannelModel != null) {
                        recName = recChannelModel.getChannelName();
                    }

                } else {
                    if (item.getFromId() == MyUserUtil.getUserId()) {
                        recName = MyUserUtil.getUserName();
                        recAvatarUrl = MyUserUtil.getIconUrl();
                    } else {
                        recName = recUserModel.getUserName();
                        recAvatarUrl = recUserModel.getIconUrl();
                    }
                }
                MsgItem msgItem = new MsgItem(chatModel.getFromId(), String.valueOf(chatModel.getToId()),
                        String.valueOf(chatModel.getAudienceId()), chatModel.getPacketId(), recName,
                        MsgType.getType(chatModel.getMsgType()),
                        chatModel.getMsgContent(), recAvatarUrl,
                        chatModel.getLocalPath(), chatModel.getPropertyFirst(),
                        chatModel.getMsgTime(),
                        AudienceType.getType(chatModel.getSenderType()), item.getGroupType(),
                        MsgState.getType(chatModel.getMsgState()), chatModel.isRead(), null);
                // contextId and cmd are copied so the update and resend code can find the row and
                // knows what kind of message it is.
                msgItem.setContextId(chatModel.getId());
                msgItem.setCmd(chatModel.getCmd());

                if (chatModel.getCmd() == 4) {
                    msgItem.setAnnouncer(chatModel.getAnnouncer());
                    msgItem.setAuthor(chatModel.getAuthor());
                    msgItem.setAudioContent(chatModel.getAudioContent());
                }

                if (chatModel.getCmd() == 5) {
                    msgItem.setAnnouncer(chatModel.getAnnouncer());
                    msgItem.setAnnouncer(chatModel.getAnnouncer());

                    msgItem.setAudioContent(chatModel.getAudioContent());
                    msgItem.setAuthor(chatModel.getAuthor());

                    msgItem.setCourseId(chatModel.getCouseId());
                    msgItem.setPrice(chatModel.getCousePrice());
                    msgItem.setCourseUrl(chatModel.getCouseUrl());
                }
                if (msgItem.getMsgState() == MsgState.FAIL) {
                    failChatLists.add(msgItem);
                } else {
                    chatLists.add(msgItem);
                }
            }

            // Failed items go last here as well.
            for (int i = 0; i < failChatLists.size(); i++) {
                chatLists.add(chatLists.size(), failChatLists.get(i));
            }
            return chatLists;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 入库，返回用于界面显示的消息
     */
    public MsgItem saveUiMsg(MsgItem item) {
        // saveSendMsg stores the message and returns the same object with its new contextId. A new
        // MsgItem is then built from it, so the screen holds a different object from the one
        // passed on for sending.
        MsgItem saveSendMsg = saveSendMsg(item);
        MsgItem showItem = new MsgItem(saveSendMsg.getContextId(), saveSendMsg.getFromId(), saveSendMsg.getToId(),
                saveSendMsg.getPacketID(), saveSendMsg.getName(), saveSendMsg.getMsgType(), saveSendMsg
                .getContent(),
                saveSendMsg.getAvaterUrl(), saveSendMsg.getLocalUrl(), saveSendMsg
                .getPropertyFirst(),
                saveSendMsg.getMsgTime(), saveSendMsg.getAudienceType(), saveSendMsg
                .getGroupType(),
                saveSendMsg.getMsgState(), saveSendMsg.isRead(), saveSendMsg.getListItem());
        // The copying constructor takes no audience id, so it is set afterwards.
        showItem.setAudienceId(saveSendMsg.getAudienceId());

        return showItem;
    }

    /**
     * 发信息
     */
    public void sendMsg(MsgItem item) {
        // Routes by audience type and group type; for any audience type other than SINGLE or GROUP
        // nothing is sent.
        AudienceType audienceType = item.getAudienceType();
        if (audienceType == AudienceType.SINGLE) {
            Log.e(TAG, "发送私聊信息");
            // The contextId is recorded before sending so that NET_ERROR or RESEND_FILE can mark
            // the message failed if no response comes. The contains check keeps each id once,
            // because a response removes only a single occurrence.
            if (!MyUserUtil.msgItemIdList.contains(item.getContextId())) {
                MyUserUtil.msgItemIdList.add(item.getContextId());
            }
            sendChatMsg(item);
        } else if (audienceType == AudienceType.GROUP) {
            // Mixed groups use their own pending list, because their contextId is a mix row id,
            // which the error handlers look up in the mix table.
            if (item.getGroupType() == GroupType.MIX) {
                Log.e(TAG, "发送混合组信息");
                if (!MyUserUtil.mixMsgItemIdList.contains(item.getContextId())) {
                    MyUserUtil.mixMsgItemIdList.add(item.getContextId());
                }
                sendMixMsg(item);
            } else {
                Log.e(TAG, "发送群组信息");
                if (!MyUserUtil.msgItemIdList.contains(item.getContextId())) {
                    MyUserUtil.msgItemIdList.add(item.getContextId());
                }
                sendGroupMsg(item);
            }
        }
    }


    /**
     * 发送私聊信息
     */
    private void sendChatMsg(MsgItem item) {
        // The contextId travels with the request and is read back from SendChatMessageRes in
        // update() to locate the stored row. The sender is always the logged-in user from
        // MyUserUtil, not item.getFromId().
        HfProtocol.SendChatMessageReq.Builder req = HfProtocol.SendChatMessageReq
                .newBuilder();

        req.setContextId(item.getContextId());
        req.setFromUserId(MyUserUtil.getUserId());
        // toId must be numeric; a NumberFormatException is not caught here and goes on to whoever
        // called sendMsg.
        req.setToUserId(Integer.parseInt(item.getToId()));
        req.setMsgContent(item.getContent());

        req.setMsgType(item.getMsgType().value());

        Packet packet = new Packet(
                ProtoIncPB.CMD_SendChatMessageReq);
        // The serialized request becomes the packet body, and the packet goes to EventCenter as a
        // PacketEvent; this class never writes to the socket itself.
        packet.setBody(req.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }

    /**
     * 发送群组信息
     */
    private void sendGroupMsg(MsgItem item) {

        HfProtocol.SendGroupMessageReq.Builder req = HfProtocol.SendGroupMessageReq
                .newBuilder();

        req.setContextId(item.getContextId());
        req.setFromUserId(MyUserUtil.getUserId());
        // Same request shape as a private message, with the group id in place of the user id.
        req.setToGroupId(Integer.parseInt(item.getToId()));
        req.setMsgContent(item.getContent());

        req.setMsgType(item.getMsgType().value());

        Packet packet = new Packet(
                ProtoIncPB.CMD_SendGroupMessageReq);
        packet.setBody(req.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }


    /**
     * 发送混合组消息
     */
    private void sendMixMsg(MsgItem item) {
        Log.e(TAG, "---------------------------------------发了几次啊");
        // One multicast request carries every recipient. The top-level contextId is the mix row
        // id, and each ToUser entry carries the contextId of that recipient's own ChatModel row.
        HfProtocol.MulticastMessageReq.Builder req = HfProtocol.MulticastMessageReq
                .newBuilder();

        req.setFromUserId(MyUserUtil.getUserId());
        req.setContextId(item.getContextId());


        for (MsgItem objItem : item.getListItem()) {

            HfProtocol.MulticastMessageReq.ToUser.Builder bd = req.addToUserListBuilder();
            // Each per-recipient row is found by recipient id and mix id, so saveSendMsg's mix
            // branch must have created these rows before this runs.
            ChatModel chatModel = getChatDao().getChatByAudienceIdAndMixId(objItem.getToId(), item.getContextId());
            // This id comes back in each ResultItem of the response, where updateChatDaoForMix
            // uses it to update that recipient's row.
            bd.setContextId(chatModel.getId());
            Log.e(TAG, "发送多张图片啊" + chatModel.getId());
            bd.setUserId(Integer.parseInt(objItem.getToId()));
        }
        req.setMsgContent(item.getContent());

        req.setMsgType(item.getMsgType().value());
        Packet packet = new Packet(
                ProtoIncPB.CMD_MulticastMessageReq);
        packet.setBody(req.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }

    /**
     * 发送前消息入库
     *
     * @param item
     * @return
     */
    public MsgItem saveSendMsg(MsgItem item) {
        // For mixed groups the recipient list is sorted in place with ComparatorMsgItemId, so the
        // caller's list order changes, and ids and names are joined in that sorted order.
        if (item.getAudienceType() == AudienceType.GROUP
                && item.getGroupType() == GroupType.MIX) {
            // 混合组消息
            ComparatorMsgItemId comparator = new ComparatorMsgItemId();

            Collections.sort(item.getListItem(), comparator);
            StringBuilder toIds = new StringBuilder();
            StringBuilder mixNames = new StringBuilder();
            for (int i = 0; i < item.getListItem().size(); i++) {
                MsgItem msgItem = item.getListItem().get(i);

                toIds.append(msgItem.getToId());
                mixNames.append(msgItem.getName());
                // Commas go only between entries: ids 12 and 45 with names "A" and "B" give
                // "12,45" and "A,B". A name that contains a comma would shift the pairing when
                // getMessageList splits the two strings again.
                if (i != item.getListItem().size() - 1) {
                    toIds.append(",");
                    mixNames.append(",");
                }
            }

            // The joined ids are stored both as toIds and as the audience id of the mix row.
            ChatMixModel mixModel = new ChatMixModel(item.getFromId(), toIds.toString(),
                    toIds.toString(), mixNames.toString(), item.getAudienceType().value(),
                    item.getMsgTime(), item.getContent(), item.getMsgType().value(),
                    item.getPropertyFirst(), item.getVoiceLocalUrl(),
                    item.getMsgState().value());
            mixModel.setCmd(item.getCmd());
            // The new mix row id becomes the item's contextId. sendMsg tracks this id, and
            // sendMixMsg sends it as the request's contextId.
            int mixId = mixDao.addChatMixModel(mixModel);
            item.setContextId(mixId);

            for (int i = 0; i < item.getListItem().size(); i++) {
                MsgItem objItem = item.getListItem().get(i);
                // Each recipient also gets a SINGLE ChatModel row from the current user. Its
                // audience and target are both set to the recipient, and it takes the mix
                // message's time, content, type and state.
                ChatModel chatModel = new ChatModel(objItem.getPacketID(),
                        Integer.parseInt(objItem.getToId()), MyUserUtil.getUserId(),
                        Integer.parseInt(objItem.getToId()), AudienceType.SINGLE.value(),
                        item.getMsgTime(), item.getContent(), item.getMsgType().value(),
                        item.getMsgState().value(), item.isRead(), item.getPropertyFirst(),
                        item.getVoiceLocalUrl());
                chatModel.setCmd(item.getCmd());
                // mixContextId links the row to its mix row; sendMixMsg, deleteChatByMix and the
                // image upload path look rows up by it.
                chatModel.setMixContextId(mixId);
                int chatId = chatDao.addChatModel(chatModel);
                // The recipient item gets its own row id, which differs from the mix id on the
                // parent item.
                objItem.setContextId(chatId);
            }
        } else {
            // An empty audience id is stored as 0, so parseInt below does not fail on it.
            if (TextUtils.isEmpty(item.getAudienceId())) {
                item.setAudienceId("0");
            }

            // If audienceId or toId is not numeric, the NumberFormatException returns the item
            // unsaved, with its contextId unchanged.
            try {
                ChatModel temp = new ChatModel(item.getPacketID(),
                        Integer.parseInt(item.getAudienceId()), item.getFromId(),
                        Integer.parseInt(item.getToId()), item.getAudienceType().value(),
                        item.getMsgTime(), item.getContent(), item.getMsgType().value(),
                        item.getMsgState().value(), item.isRead(), item.getPropertyFirst(),
                        item.getVoiceLocalUrl());


                temp.setCmd(item.getCmd());

                // cmd 4 keeps author, announcer and audio content; the cmd 5 block below keeps the
                // same fields plus the course fields.
                if (item.getCmd() == 4) {
                    temp.setAuthor(item.getAuthor());
                    temp.setAnnouncer(item.getAnnouncer());
                    temp.setAudioContent(item.getAudioContent());
                }

                if (temp.getCmd() == 5) {
                    temp.setAnnouncer(item.getAnnouncer());
                    temp.setAnnouncer(item.getAnnouncer());

                    temp.setAudioContent(item.getAudioContent());
                    temp.setAuthor(item.getAuthor());

                    temp.setCouseId(item.getCourseId());
                    temp.setCousePrice(item.getPrice());
                    temp.setCouseUrl(item.getCourseUrl());
                }
                int chatId = 0;
                // cmd 2 to 5 go through addChatChannelModel, and every other cmd goes through
                // addChatModel; both return the new row id.
                if (item.getCmd() == 2 || item.getCmd() == 3 || item.getCmd() == 4 || item.getCmd() == 5) {
                    chatId = chatDao.addChatChannelModel(temp);
                } else {
                    chatId = chatDao.addChatModel(temp);
                }
                // Callers depend on this id: sendMsg tracks it, and the send request carries it as
                // contextId.
                item.setContextId(chatId);
            } catch (NumberFormatException ex) {
                return item;
            }
        }

        return item;
    }

    /**
     * 未读消息变为已读消息
     */
    public void updateChatDaoReadState(String tabId, int senderType) {
        // Ids that contain a comma belong to mixed groups and are skipped: "12" is marked read,
        // while "12,45" changes nothing.
        if (!tabId.contains(",")) {// 个人聊天操作
            chatDao.updateUnReadState(tabId, senderType);
        }
    }

    /**
     * 更新入库(个人消息或群组消息)
     *
     * @param chatId
     * @param state
     */
    public void updateChatDao(int chatId, int msgId, int state, long time, boolean isMyMsg) {
        // Only id, packet id, state and time are set on the model. The last argument, false, is
        // the flag the mix variants pass when no new URL is stored.
        ChatModel item = new ChatModel();
        item.setId(chatId);
        item.setPacketId(msgId);
        item.setMsgState(state);
        item.setMsgTime(time);
        chatDao.updateSendState(item, isMyMsg, false);
    }

    public void updateChatSendState(int contextId, int msgState) {
        chatDao.updateChatSendState(contextId, msgState);
    }

    public void updateMixSendState(int contextId, int msgState) {
        mixDao.updateMixSendState(contextId, msgState);
    }

    /**
     * 更新入库(对应混合组的聊天记录)
     *
     * @param mixContextId
     * @param state
     */
    public void updateChatDaoByMixContextId(int chatId, int mixContextId, int state, long time, boolean isMyMsg, boolean isUpdateMsgUrl, String msgUrl) {
        // Like updateChatDao, but it also sets mixContextId, and when isUpdateMsgUrl is true it
        // replaces the content with msgUrl; the same flag goes on to the DAO.
        ChatModel item = new ChatModel();
        item.setId(chatId);
        item.setMixContextId(mixContextId);
        item.setMsgState(state);
        item.setMsgTime(time);
        if (isUpdateMsgUrl) {
            item.setMsgContent(msgUrl);
        }
        chatDao.updateSendState(item, isMyMsg, isUpdateMsgUrl);
    }

    /**
     * 更新入库(对应混合组的聊天记录)
     *
     * @param mixContextId
     * @param state
     */
    public void updatePacketIdByMixContextId(int chatId, int mixContextId, int state, long time, boolean isMyMsg, boolean isUpdateMsgUrl, String msgUrl, int msgId) {
        // Same as updateChatDaoByMixContextId, plus the server packet id; this is how a
        // per-recipient row gets its msgId from a multicast response.
        ChatModel item = new ChatModel();
        item.setId(chatId);
        item.setMixContextId(mixContextId);
        item.setMsgState(state);
        item.setMsgTime(time);
        if (isUpdateMsgUrl) {
            item.setMsgContent(msgUrl);
        }
        item.setPacketId(msgId);
        Log.e(TAG, "msgId=============" + msgId);
        chatDao.updateSendState(item, isMyMsg, isUpdateMsgUrl);
    }

    /**
     * 图片和声音上传成功后，更新入库ContentURL
     *
     * @param temp
     */
    public void updateChatDaoUrl(ChatModel temp) {
        // temp carries only the row id and the uploaded URL as its content.
        Log.e(TAG, "ChatModel---------" + temp.getMsgContent());
        chatDao.updateSendUrl(temp);
    }

    public ChatDao getChatDao() {
        // Exposes the shared chat DAO; sendMixMsg, update() and the mix helpers reach it through
        // this getter.
        return chatDao;
    }

    /**
     * 更新入库(混合组)
     */
    public void updateChatMixDao(int contextId, int state, long time, boolean isUpdateMsgUrl, String msgUrl) {
        // Mix-table counterpart of updateChatDao: id, state and time, plus the content URL when
        // isUpdateMsgUrl is true.
        ChatMixModel item = new ChatMixModel();
        item.setId(contextId);
        item.setMsgState(state);
        item.setMsgTime(time);
        if (isUpdateMsgUrl) {
            item.setMsgContent(msgUrl);
        }
        mixDao.updateSendState(item, isUpdateMsgUrl);
    }

    /**
     * 从数据库查询出聊天界面列表
     *
     * @return
     */
    public synchronized List<MsgItem> getMessageList() throws NullPointerException {

        // Builds the conversation list from chatDao.getMessageList and then mixDao.getMessageList,
        // sorts it with ComparatorMsgItem and removes entries whose toId equals the literal
        // "1234567". Being synchronized, overlapping calls run one after another; the
        // NullPointerException in the signature is unchecked and does not force callers to catch
        // it.
        List<MsgItem> mList = new ArrayList<MsgItem>();

        List<ChatModel> chatModels = chatDao.getMessageList();
        if (chatModels != null && chatModels.size() != 0) {

            for (ChatModel modle : chatModels) {
                // SINGLE and AUDIENCE_AD rows take this branch and then continue; every other
                // sender type falls through to the class lookup below.
                if (modle.getSenderType() == AudienceType.SINGLE.value()
                        || modle.getSenderType() == AudienceType.AUDIENCE_AD.value()) {
                    Log.e(TAG, "modle.getSenderType()----- == " + modle.getSenderType() + " " + modle.getMsgContent() + " " + modle.getMsgTime() + " " + modle.getAudienceId());
                    // Defaults used when no contact is found: an empty name and the icon "0".
                    String name = "", iconUrl = "0";
                    if (modle.getSenderType() == AudienceType.SINGLE.value()) {
                        ContactUserModel usermodel = contactUserDao
                                .getContactUserModelByUserId(modle.getAudienceId());
                        // An empty contact name keeps the default, but the icon is taken from any
                        // contact that is found, even an empty one.
                        if (usermodel != null
                                && !android.text.TextUtils.isEmpty(usermodel
                                .getUserName())) {
                            name = usermodel.getUserName();
                        }
                        if (usermodel != null) {
                            iconUrl = usermodel.getIconUrl();
                        }

                    } else {
                        // For AUDIENCE_AD a channel with this id comes first; otherwise the
                        // contact user with the same id supplies name and icon.
                        ContactChannelModel channelModel = channelDao.getChannelById(modle.getAudienceId());
                        if (channelModel != null) {
                            name = channelModel.getChannelName();
                            iconUrl = String.valueOf(channelModel.getChannelIcon());
                        } else {
                            ContactUserModel usermodel = contactUserDao
                                    .getContactUserModelByUserId(modle.getAudienceId());
                            if (usermodel != null) {
                                name = usermodel.getUserName();
                                iconUrl = String.valueOf(usermodel.getIconUrl());
                            }
                        }
                    }
                    MsgItem msgItem = new MsgItem(modle.getFromId(),
                            String.valueOf(modle.getToId()), String.valueOf(modle
                            .getAudienceId()), modle.getPacketId(), name, MsgType.getType(modle
                            .getMsgType()), modle.getMsgContent(), iconUrl,
                            modle.getLocalPath(), modle.getPropertyFirst(),
                            modle.getMsgTime(),
                            AudienceType.getType(modle.getSenderType()), null,
                            MsgState.getType(modle.getMsgState()), modle.isRead(), null);
                    // The unread count is fetched per audience id and sender type, with one DAO
                    // call for each entry.
                    msgItem.setUnReCount(chatDao.getUnReadCountByAudience(
                            modle.getAudienceId(), modle.getSenderType()));
                    msgItem.setCmd(modle.getCmd());
                    if (modle.getCmd() == 4) {
                        msgItem.setAnnouncer(modle.getAnnouncer());
                        msgItem.setAuthor(modle.getAuthor());
                        msgItem.setAudioContent(modle.getAudioContent());

                    }

                    if (modle.getCmd() == 5) {
                        msgItem.setAnnouncer(modle.getAnnouncer());
                        msgItem.setAnnouncer(modle.getAnnouncer());

                        msgItem.setAudioContent(modle.getAudioContent());
                        msgItem.setAuthor(modle.getAuthor());

                        msgItem.setCourseId(modle.getCouseId());
                        msgItem.setPrice(modle.getCousePrice());
                        msgItem.setCourseUrl(modle.getCouseUrl());
                    }
                    msgItem.setContextId(modle.getId());

                    mList.add(msgItem);
                    continue;
                }

                // The remaining rows are group conversations named after the class with the row's
                // audience id. When no class is found the name stays empty, and classType 0 goes
                // to GroupType.getType.
                Log.e(TAG, "modle.getSenderType() == AudienceType.GROUP");
                ContactClassModel classModel = new ContactClassModel();
                classModel = contactClassDao.getClassByClassId(modle
                        .getAudienceId());
                String cName = "";
                int classType = 0;
                if (classModel != null) {
                    cName = classModel.getClassName();
                    classType = classModel.getClassType();
                }
                // Group entries get a null avatar.
                MsgItem msgItem = new MsgItem(modle.getFromId(),
                        String.valueOf(modle.getToId()), String.valueOf(modle
                        .getAudienceId()), modle.getPacketId(), cName,
                        MsgType.getType(modle.getMsgType()),
                        modle.getMsgContent(), null, modle.getLocalPath(),
                        modle.getPropertyFirst(), modle.getMsgTime(),
                        AudienceType.getType(modle.getSenderType()),
                        GroupType.getType(classType),
                        MsgState.getType(modle.getMsgState()), modle.isRead(), null);
                msgItem.setUnReCount(chatDao.getUnReadCountByAudience(
                        modle.getAudienceId(), modle.getSenderType()));
                msgItem.setCmd(modle.getCmd());
                if (modle.getCmd() == 4) {
                    msgItem.setAnnouncer(modle.getAnnouncer());
                    msgItem.setAuthor(modle.getAuthor());
                    msgItem.setAudioContent(modle.getAudioContent());

                }

                if (modle.getCmd() == 5) {
                    msgItem.setAnnouncer(modle.getAnnouncer());
                    msgItem.setAnnouncer(modle.getAnnouncer());

                    msgItem.setAudioContent(modle.getAudioContent());
                    msgItem.setAuthor(modle.getAuthor());

                    msgItem.setCourseId(modle.getCouseId());
                    msgItem.setPrice(modle.getCousePrice());
                    msgItem.setCourseUrl(modle.getCouseUrl());
                }

                msgItem.setContextId(modle.getId());

                mList.add(msgItem);
            }
        }

        // Mixed-group conversations: a null result skips this part, and an empty list adds
        // nothing.
        List<ChatMixModel> mixModels = mixDao.getMessageList();
        if (mixModels != null) {
            for (ChatMixModel mixModel : mixModels) {
                List<MsgItem> msgItemList = new ArrayList<MsgItem>();
                // split(",") drops trailing empty strings but split(",", -1) keeps them, so names
                // "A," give ["A", ""] and still pair with ids "12,45". mixNames is indexed up to
                // the number of ids.
                String[] toIds = mixModel.getToIds().split(",");
                String[] mixNames = mixModel.getMixNames().split(",", -1);
                for (int i = 0; i < toIds.length; i++) {
                    MsgItem mixItem = new MsgItem();
                    mixItem.setToId(toIds[i]);
                    mixItem.setName(mixNames[i]);
                    msgItemList.add(mixItem);
                }

                // Mix entries get packet id -1, have the joined names as their name, and count as
                // read.
                MsgItem msgItem = new MsgItem(mixModel.getFromId(), mixModel.getToIds(),
                        mixModel.getAudienceId(), -1, mixModel.getMixNames(),
                        MsgType.getType(mixModel.getMsgType()), mixModel.getMsgContent(), null,
                        mixModel.getVoicePath(), mixModel.getPropertyFirst(),
                        mixModel.getMsgTime(),
                        AudienceType.getType(mixModel.getSenderType()), GroupType.MIX,
                        MsgState.getType(mixModel.getMsgState()), true, msgItemList);
                Log.e(TAG, "modle.getMsgState()" + mixModel.getMsgState());
                msgItem.setContextId(mixModel.getId());
                msgItem.setCmd(mixModel.getCmd());

                // Entries whose joined recipient string is empty are left out.
                if (msgItem.getToId() != null && !TextUtils.isEmpty(msgItem.getToId())) {
                    mList.add(msgItem);
                }
            }

        }

        // The list is sorted before filtering, so the removals below keep the sorted order.
        Collections.sort(mList, new ComparatorMsgItem());
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getToId().equals("1234567")) {
                Log.e(TAG, "删除自己给自己发的了吗?");
                // i-- after remove makes the next pass re-check the element that moved into slot
                // i: in [a, X, X, b] where X matches, both X entries are removed.
                mList.remove(i--);
            }
        }

        return mList;
    }

    /**
     * 删除指定用户id或组id的所有聊天历史
     */
    public boolean deleteChatByAudienceId(int contextId, GroupType groupType, String audienceId, int audienceType) {
        // A null group type counts as single or group chat. Before deleting, the conversation's
        // row ids are taken out of the pending-send lists, so NET_ERROR and RESEND_FILE do not
        // look up rows that no longer exist.
        if (groupType == null || !(groupType == GroupType.MIX)) {
            // 个人或群组聊天
            List<Integer> msgIdList = MyUserUtil.msgItemIdList;
            if (msgIdList.size() != 0) {
                List<ChatModel> chatModelList = chatDao.getChatList(Integer.parseInt(audienceId), audienceType);
                for (ChatModel chatModel : chatModelList) {
                    // Removing an id that is not in the list leaves the list unchanged.
                    msgIdList.remove(new Integer(chatModel.getId()));
                }
            }
            return chatDao.deleteChatByAudience(Integer.parseInt(audienceId), audienceType);
        } else {
            // 混合群组聊天
            List<Integer> msgIdList = MyUserUtil.mixMsgItemIdList;
            if (msgIdList.size() != 0) {
                // For mixed groups the audience id is the joined recipient string, which is the
                // key mixDao.getChatList takes.
                List<ChatMixModel> chatMixModelList = mixDao.getChatList(audienceId);
                for (ChatMixModel chatModel : chatMixModelList) {
                    msgIdList.remove(new Integer(chatModel.getId()));
                }
            }
            // The ChatMixModel passed to deleteChatMixModel carries the contextId and audience id;
            // from, toIds, names, time and content are set to empty values.
            ChatMixModel item = new ChatMixModel();
            item.setId(contextId);
            item.setFromId(0);
            item.setToIds("");
            item.setAudienceId(audienceId);
            item.setMixNames("");
            item.setMsgTime(0);
            item.setMsgContent("");
            return mixDao.deleteChatMixModel(item);
        }
    }

    /**
     * Deletes the per-recipient ChatModel rows that saveSendMsg linked to this mix row id.
     */
    public boolean deleteChatByMix(int mixContextId) {
        return chatDao.deleteChatByMixContextId(mixContextId);
    }

    /**
     * 删除自己的单条聊天记录
     *
     * @param contextId
     * @return
     */
    public boolean deleteChatById(GroupType groupType, long contextId) {

        // A null group type counts as non-mix; contextId is a row id in the chat table or the mix
        // table, depending on the branch.
        if (groupType == null || !(groupType == GroupType.MIX)) {
            // 个人或群组聊天
            return chatDao.deleteChatById(contextId);
        } else {
            // 混合组聊天
            return mixDao.deleteChatById(contextId);
        }
    }

    /**
     * 获取通知消息未读数量
     *
     * @return
     */
    public int getNotifyMsgCount() {
        // Both notify counters and their reset go straight to the chat DAO.
        return chatDao.getNotifyMsgCount();
    }

    /**
     * 获取通知人未读数量
     *
     * @return
     */
    public int getNofifySenderCount() {
        return chatDao.getNofifySenderCount();
    }

    /**
     * 消除未读通知数和未读数
     */
    public void resetNotifyCount() {
        chatDao.resetNotifyCount();
    }

    public ContactUserModelDao getContactDao() {
        return contactUserDao;
    }

    public ChatMixDao getMixDao() {
        return mixDao;
    }

    /**
     * 未发送出去的消息
     */
    public List<MsgItem> getUnSendMsg() {
        // Rebuilds minimal MsgItems for the rows the DAOs report as unsent: audience type, ids,
        // content, local path, first property and type. Time, state and read flag are not set.
        List<MsgItem> itemList = new ArrayList<MsgItem>();
        List<ChatModel> chatModelList = chatDao.getUnSendChatList();
        for (ChatModel model : chatModelList) {
            MsgItem item = new MsgItem();
            item.setAudienceType(AudienceType.getType(model.getSenderType()));
            item.setContextId(model.getId());
            item.setFromId(model.getFromId());
            item.setToId(String.valueOf(model.getToId()));
            item.setContent(model.getMsgContent());
            item.setLocalUrl(model.getLocalPath());
            item.setPropertyFirst(model.getPropertyFirst());
            item.setMsgType(MsgType.getType(model.getMsgType()));
            itemList.add(item);

        }

        // Mix rows keep the joined id string as toId and get a recipient list rebuilt by splitting
        // toIds and names.
        List<ChatMixModel> chatMixModelList = mixDao.getUnSendChatList();
        for (ChatMixModel model : chatMixModelList) {
            MsgItem item = new MsgItem();
            item.setAudienceType(AudienceType.getType(model.getSenderType()));
            item.setContextId(model.getId());
            item.setFromId(model.getFromId());
            item.setToId(model.getToIds());
            item.setContent(model.getMsgContent());
            item.setLocalUrl(model.getVoicePath());
            item.setPropertyFirst(model.getPropertyFirst());
            item.setMsgType(MsgType.getType(model.getMsgType()));
            List<MsgItem> listItem = new ArrayList<MsgItem>();
            String[] toIds = model.getToIds().split(",");
            String[] userNames = model.getMixNames().split(",");

            // Ids and names are paired by index, so the names string must hold at least as many
            // entries as toIds; this split drops trailing empty names, unlike the one in
            // getMessageList.
            for (int i = 0; i < toIds.length; i++) {
                MsgItem mixItem = new MsgItem();
                mixItem.setToId(toIds[i]);
                mixItem.setName(userNames[i]);
                listItem.add(mixItem);
            }

            item.setListItem(listItem);

            itemList.add(item);
        }
        return itemList;
    }

    /**
     * 转发信息
     *
     * @param showItem
     * @param tItem
     */
    public void sendTansmitMsg(MsgItem showItem, MsgItem tItem) {
        // Forwards a message. The stored content, type and local path of the shown message are
        // copied into tItem, which is saved as a new SENDING message and then sent. saveSendMsg
        // runs first so that tItem has a contextId to track and, for mixed groups, its
        // per-recipient rows exist.
        if (showItem.getGroupType() != null
                && showItem.getGroupType() == GroupType.MIX) {
            // The source row comes from the mix table or the chat table depending on the shown
            // item's group type; the target's own types decide how it is saved and sent.
            ChatMixModel mixModel = mixDao.getMixChatById(showItem
                    .getContextId());
            tItem.setContent(mixModel.getMsgContent());
            tItem.setMsgType(MsgType.getType(mixModel.getMsgType()));
            tItem.setMsgState(MsgState.SENDING);
            tItem.setVoiceLocalUrl(mixModel.getVoicePath());
        } else {
            ChatModel chatModel = chatDao.getChatById(showItem.getContextId());
            tItem.setContent(chatModel.getMsgContent());
            tItem.setMsgType(MsgType.getType(chatModel.getMsgType()));
            tItem.setMsgState(MsgState.SENDING);
            tItem.setVoiceLocalUrl(chatModel.getLocalPath());
        }

        // The forwarded copy is marked read and stamped with the current time in milliseconds.
        tItem.setRead(true);
        tItem.setMsgTime(System.currentTimeMillis());

        saveSendMsg(tItem);

        // The MyUserUtil flag records whether the forward goes to a mixed group; this class only
        // sets it.
        if (tItem.getAudienceType() == AudienceType.GROUP
                && tItem.getGroupType() == GroupType.MIX) {
            MyUserUtil.setTansmitMixMsg(true);
        } else {
            MyUserUtil.setTansmitMixMsg(false);
        }

        sendMsg(tItem);
    }


    /**
     * Lightweight MsgItem for REFRESH_CHAT_LIST_UI events, holding only the fields a refresh
     * needs; the URL travels in the content field.
     */
    private MsgItem data2Msg(int contextId, int msgId, MsgState state, long msgTime, boolean isMixImage, String voiceUrl) {
        MsgItem item = new MsgItem();
        item.setContextId(contextId);
        item.setPacketID(msgId);
        item.setMsgState(state);
        item.setMsgTime(msgTime);
        item.setMixImageSuccess(isMixImage);
        item.setContent(voiceUrl);
        return item;
    }

    /**
     * 混合组图片上传成功后，更新入库ContentURL
     *
     * @param item
     */
    public void updateMixChatDaoAndUIForImageSuccess(final MsgItem item) {
        // The state stays SENDING because the image has been uploaded but the message itself has
        // not been sent yet. The screen is refreshed first, then the mix row and every linked
        // per-recipient row receive the URL.
        final MsgState state = MsgState.SENDING;
        // 刷新UI
        Event event = new Event(Source.REFRESH_CHAT_LIST_UI);
        event.setObject(data2Msg(item.getContextId(), item.getPacketID(), state, item.getMsgTime(), true, item.getContent()));
        EventCenter.dispatch(event);
        // 数据入库
        updateChatMixDao(item.getContextId(), state.value(), item.getMsgTime(), true, item.getContent());

        // 混合组图片上传成功后，更新ChatDao时URL有用参数为Id和ContentURL，而其它为控制代码
        List<ChatModel> chatModelList = getChatDao().getChatListByMixContextId(item.getContextId());
        String contentUrl = item.getContent();
        // Each per-recipient row keeps its own msgTime; only its state and content change.
        for (ChatModel chatModel : chatModelList) {
            updateChatDaoByMixContextId(chatModel.getId(), item.getContextId(), state.value(), chatModel.getMsgTime(), true, true, contentUrl);
        }

    }

    /**
     * 更新聊天数据库和聊天UI
     * <p/>
     * 更新聊天界面，每发出一条信息，就更新UI
     *
     * @param isSuccess
     */
    public void updateChatDaoAndUI(boolean isSuccess, final int cxtId, final int msgId, final long msgTime, final boolean isMix) {
        // Turns a send result into SUCCESS or FAIL and refreshes the screen. It then stores the
        // result in the mix table when isMix is true, or in the chat table otherwise; for mix rows
        // the msgId is not stored.
        Log.e(TAG, "走的是我啊1111111111111111111,msgId===" + msgId + ",isMix===" + isMix + ",contextId===" + cxtId);
        final MsgState state = isSuccess ? MsgState.SUCCESS : MsgState.FAIL;
        // 刷新UI
        Event event = new Event(Source.REFRESH_CHAT_LIST_UI);
        event.setObject(data2Msg(cxtId, msgId, state, msgTime, false, ""));
        EventCenter.dispatch(event);
        // 数据入库
        if (isMix) {
            updateChatMixDao(cxtId, state.value(), msgTime, false, "");
        } else {
            updateChatDao(cxtId, msgId, state.value(), msgTime, true);
        }
    }

    /**
     * 混合组发送结果返回后，更新对应ChatDao的发送状态和msgId
     *
     * @param isSuccess
     * @param mixContextId
     * @param contextId
     */
    public void updateChatDaoForMix(boolean isSuccess, final int mixContextId, final int contextId, final int msgId, final long msgTime) {

        // Looks up the per-recipient row by its own contextId and writes the result, msgId and
        // time; update() handles the mix row separately.
        final MsgState msgState = isSuccess ? MsgState.SUCCESS : MsgState.FAIL;

        ChatModel chatModel = getChatDao().getChatById(contextId);
        updatePacketIdByMixContextId(chatModel.getId(), mixContextId, msgState.value(), msgTime, true, false, "", msgId);

    }

    /**
     * 将联系人列表转换成MsgItem格式
     *
     * @param models rosterModel
     * @return msgItem
     */
    public List<MsgItem> rosteModelToMsgItem(List<ContactUserModel> models) {
        // Each contact becomes a MsgItem with only toId, name and avatar set; toId and name are
        // the fields the mixed-group code reads from recipient items.
        List<MsgItem> itemList = new ArrayList<MsgItem>();

        for (ContactUserModel model : models) {
            MsgItem item = new MsgItem();
            item.setToId(String.valueOf(model.getUserId()));
            item.setName(model.getUserName());
            item.setAvaterUrl(model.getIconUrl());
            itemList.add(item);
        }

        return itemList;
    }


    /**
     * 解析一个pb协议的socket和其他控件之间的发送消息
     * 如果发送信息，每发送一条更改UI
     */
    @Override
    public void update(Event event) {
        // Every case runs inside one try, so a parse error or a null row ends the handling of that
        // event only; the exception is printed and nothing is rethrown.
        try {
            short cmd = event.getId();

            switch (cmd) {
                // The id leaves the pending list before the store and the screen are updated. The
                // response time is multiplied by 1000 in long arithmetic because of the 1000l
                // literal, so 1500 becomes 1500000.
                case ProtoIncPB.CMD_SendChatMessageRes:
                    HfProtocol.SendChatMessageRes chatRes = HfProtocol.SendChatMessageRes
                            .parseFrom(((PacketEvent) event).getPacket()
                                    .getBody());

                        Log.e(TAG, event.getId() + "CMD_SendChatMessageRes....." + chatRes.getMsgId() +
                                "发送状态" + chatRes.getResult() + "contextId" + chatRes.getContextId());
                        if (MyUserUtil.msgItemIdList.contains(chatRes.getContextId())) {
                            MyUserUtil.msgItemIdList.remove(new Integer(chatRes.getContextId()));
                        }
                        // 更新入库和UI
                        updateChatDaoAndUI(chatRes.getResult(), chatRes.getContextId(), chatRes.getMsgId(), chatRes.getMsgTime() * 1000l, false);
                    break;
                case ProtoIncPB.CMD_SendGroupMessageRes:
                    // The group response body is decoded with the SendChatMessageRes type and
                    // handled exactly like a private message result.
                    HfProtocol.SendChatMessageRes groupRes = HfProtocol.SendChatMessageRes
                            .parseFrom(((PacketEvent) event).getPacket()
                                    .getBody());

                        Log.e(TAG, event.getId() + "CMD_SendGroupMessageRes" + groupRes.getMsgId());

                    if (MyUserUtil.msgItemIdList.contains(groupRes.getContextId())) {
                        MyUserUtil.msgItemIdList.remove(new Integer(groupRes.getContextId()));
                    }

                        // 更新入库和UI
                        updateChatDaoAndUI(groupRes.getResult(), groupRes.getContextId(), groupRes.getMsgId(), groupRes.getMsgTime() * 1000l, false);
                    break;
                // Marks every pending private, group and mixed-group message as failed, both in
                // the store and on screen. The ids stay in both lists, so a later response or
                // RESEND_FILE still finds them.
                case Source.NET_ERROR:
                    List<Integer> msgIdList1 = MyUserUtil.msgItemIdList;
                    if (msgIdList1.size() != 0) {
                        for (Integer integer : msgIdList1) {
                            // The stored time is used as it is, without the factor of 1000 applied
                            // to response times.
                            ChatModel chatModel = getChatDao().getChatById(integer);
                            updateChatDaoAndUI(false, chatModel.getId(), chatModel.getPacketId(), chatModel.getMsgTime(), false);
                        }
                    }

                    List<Integer> mixMsgIdList1 = MyUserUtil.mixMsgItemIdList;
                    if (mixMsgIdList1.size() != 0) {
                        for (Integer integer : mixMsgIdList1) {
                            ChatMixModel mixModel = getMixDao().getMixChatById(integer);
                            // Mix rows have no packet id, so -1 is passed.
                            updateChatDaoAndUI(false, mixModel.getId(), -1, mixModel.getMsgTime(), true);
                        }
                    }
                    break;
                // Handled only when CommonActivityManager finds no SendNotifyActivity; otherwise
                // this event does nothing here.
                case Source.UPLOAD_CHAT_PHOTO_COMPLETE:
                    ChatModel temp = new ChatModel();
                    MsgItem obj = (MsgItem) event.getObject();
                    SendNotifyActivity activity = (SendNotifyActivity) CommonActivityManager.getActivityManager().findActivity(SendNotifyActivity.class);
                    if (activity == null) {
                        Log.e(TAG, "聊天界面发送图片完成");
                        // For mixed groups the URL goes to the mix row and every linked recipient
                        // row; otherwise only the row with obj's contextId gets the new content.
                        // On both paths the message is sent only after the URL has been stored.
                        if (obj.getAudienceType() == AudienceType.GROUP
                                && obj.getGroupType() == GroupType.MIX) {
                            // 混合组，需要注意的是混合组chatDao中创建的条目是分开的，需要是照片的url那条
                            updateMixChatDaoAndUIForImageSuccess(obj);
                        } else {
                            temp.setId(obj.getContextId());
                            temp.setMsgContent(obj.getContent());
                            // 图片上传成功后，更新入库ContentURL
                            updateChatDaoUrl(temp);
                        }


                        // 不管什么类型的都要重新发送一遍，数据库ChatDao中是分开的
                        sendMsg(obj);
                    }
                    break;
                case Source.UPLOAD_CHAT_VOICE_COMPLETE:
                    // For a finished voice upload, the stored row is checked first so that a
                    // message already stored as SUCCESS is not sent again; in that case
                    // UPDATE_CHAT_LIST is dispatched and update returns without touching the row.
                    obj = (MsgItem) event.getObject();

                    // 发语音之前先查这条消息是否已入库并发送成功，是的话不再发送
                    MsgItem msgItem = HfMessageUtil.msgCmdContentToJson(obj);
                    // Mixed groups check the mix row and all others check the chat row, both by
                    // obj's contextId; only a non-zero row id together with SUCCESS stops the
                    // send.
                    if (obj.getAudienceType() == AudienceType.GROUP
                            && obj.getGroupType() == GroupType.MIX) {
                        // 混合组
                        ChatMixModel chatModel = mixDao.getMixChatById(obj.getContextId());
                        if (chatModel.getId() != 0 && chatModel.getMsgState() == MsgState.SUCCESS.value()) {
                            // 已入库并发送过，不再发送
                            EventCenter.dispatch(new Event(Source.UPDATE_CHAT_LIST));
                            return;
                        }
                    } else {
                        // 普通组和群组

                        ChatModel chatModel = getChatDao().getChatById(
                                obj.getContextId());
                        if (chatModel.getId() != 0 && chatModel.getMsgState() == MsgState.SUCCESS.value()) {
                            // 已入库并发送过，不再发送
                            EventCenter.dispatch(new Event(Source.UPDATE_CHAT_LIST));
                            return;
                        }
                    }

                    // The item built by HfMessageUtil.msgCmdContentToJson(obj) is what gets sent;
                    // obj only supplies the id and URL written back below.
                    Log.e(TAG, msgItem.getContent() + "语音");
                    sendMsg(msgItem);

                    // After sending, the chat row with obj's contextId gets obj's content as its
                    // stored URL.
                    temp = new ChatModel();
                    temp.setId(obj.getContextId());
                    temp.setMsgContent(obj.getContent());
                    // 语音上传成功后，更新入库ContentURL
                    updateChatDaoUrl(temp);
                    break;
                // Same handling as NET_ERROR: every pending message is marked failed in the store
                // and on screen, and both lists are left as they are.
                case Source.RESEND_FILE:
                    List<Integer> msgIdList = MyUserUtil.msgItemIdList;
                    if (msgIdList.size() != 0) {
                        for (Integer integer : msgIdList) {
                            ChatModel chatModel = getChatDao().getChatById(integer);
                            updateChatDaoAndUI(false, chatModel.getId(), chatModel.getPacketId(), chatModel.getMsgTime(), false);
                        }
                    }

                    List<Integer> mixMsgIdList = MyUserUtil.mixMsgItemIdList;
                    if (mixMsgIdList.size() != 0) {
                        for (Integer integer : mixMsgIdList) {
                            ChatMixModel mixModel = getMixDao().getMixChatById(integer);
                            updateChatDaoAndUI(false, mixModel.getId(), -1, mixModel.getMsgTime(), true);
                        }
                    }
                    break;
                // One multicast response covers all recipients. A non-empty result list marks the
                // mix row SUCCESS and the mix id leaves the pending list; then each ResultItem
                // updates its own recipient row. With results true and false for two recipients,
                // the mix row shows SUCCESS and the two rows show SUCCESS and FAIL.
                case ProtoIncPB.CMD_MulticastMessageRes:
                    Log.e(TAG, "---------------------------------------收到了几次啊");
                    HfProtocol.MulticastMessageRes multicastMessageRes = HfProtocol.MulticastMessageRes.parseFrom(((PacketEvent)event).getPacket().getBody());
                    List<HfProtocol.MulticastMessageRes.ResultItem> list = multicastMessageRes.getResListList();
                    if(list != null && list.size()>0) {
                        updateChatDaoAndUI(true, multicastMessageRes.getContextId(), -1, multicastMessageRes.getMsgTime() * 1000l, true);
                    }
                    if (MyUserUtil.mixMsgItemIdList.contains(multicastMessageRes.getContextId())) {
                        MyUserUtil.mixMsgItemIdList.remove(new Integer(multicastMessageRes.getContextId()));
                    }


                    for (HfProtocol.MulticastMessageRes.ResultItem resultItem : list) {
                        Log.e(TAG, "list.size========" + list.size() + ",---" + resultItem.getContextId() + "..用户Id" + resultItem.getMsgId());
                        // Each recipient row gets the shared response time multiplied by 1000 and
                        // its own server msgId.
                        updateChatDaoForMix(resultItem.getResult(), multicastMessageRes.getContextId(), resultItem.getContextId(), resultItem.getMsgId(), multicastMessageRes.getMsgTime() * 1000l);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
