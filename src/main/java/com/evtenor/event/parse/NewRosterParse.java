/*
 * Keeps the local contact roster in step with the server through a chain of protocol requests and
 * replies. getGroupListReq sends the stored list mark. The group-list reply saves, refreshes or
 * deletes groups and calls getGroupItemsReq for new or changed ones. The group-items reply writes
 * roster rows and, through checkAndAddRoasterDao, asks for user or channel details of members that
 * are missing or changed. The last group and its last member carry a context flag, and a user-info
 * or channel-info reply with that flag ends the sync: the list mark is saved,
 * CONTACTS_LIST_CHANGED is dispatched and uidSet is cleared. listMark, lastGroupId, lastUserId and
 * uidSet are shared across these replies, so they rely on that order.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.HFApplication;
import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.ChatManager;
import com.evtenor.dao.ContactChannelDao;
import com.evtenor.dao.ContactUserModelDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.RosterDao;
import com.evtenor.dao.RosterGroupDao;
import com.evtenor.dao.model.AudienceType;
import com.evtenor.dao.model.ContactChannelModel;
import com.evtenor.dao.model.ContactUserModel;
import com.evtenor.dao.model.GroupType;
import com.evtenor.dao.model.MsgItem;
import com.evtenor.dao.model.MsgState;
import com.evtenor.dao.model.MsgType;
import com.evtenor.dao.model.RosterGroupModel;
import com.evtenor.dao.model.RosterModel;
import com.evtenor.dao.model.UserModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.sp.SharedPrefConstant;
import com.evtenor.utils.sp.SpUtils;

import java.util.HashSet;
import java.util.List;

/**
 * Singleton that listens for roster replies on the EventCenter and sends the matching requests as
 * packet events. All sync progress lives in its fields between replies.
 */
public class NewRosterParse implements EventUpdateListener, SharedPrefConstant {
    private final String TAG = getClass().getSimpleName();
    private RosterDao rosterDao;
    private RosterGroupDao rosterGroupDao;
    private ContactUserModelDao contactUserDao;
    private ContactChannelDao contactChannelDao;
    /**
     * Set from a group-list reply only when the server reports an update. It is written to
     * "group_list_mark" only when the final context-flagged detail reply arrives, so an
     * interrupted sync leaves the previous mark stored.
     */
    private int listMark = 0;
    private static NewRosterParse instance;
    /**
     * Id of the member that carries the context flag in the last group. checkAndAddRoasterDao
     * always requests this member, even when uidSet already holds the id.
     */
    private int lastUserId;
    /**
     * Id of the group whose items reply came back with the context flag set. Only members of this
     * group can be flagged as the last user.
     */
    private int lastGroupId;
    /**
     * User ids whose info request has been sent during the current sync. It prevents duplicate
     * requests for a member who appears in several groups, and it is cleared when the sync
     * completes.
     */
    private HashSet<Integer> uidSet = new HashSet<>();
    private boolean isLastGroup = false;

    /**
     * Creates the single instance on first use. Only the first caller's context is used to obtain
     * the DAOs, and later contexts are ignored.
     */
    public static NewRosterParse getInstance(Context context) {
        if (instance == null) instance = new NewRosterParse(context);
        return instance;
    }

    /**
     * Registers for five reply commands before the DAOs are fetched. Replies are handled by
     * update, which uses the DAOs.
     */
    private NewRosterParse(Context context) {
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetGroupListRes, this);
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetGroupItemsRes, this);
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_NotifyGroupItems, this);
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetChannelInfoRes, this);
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetUserInfoRes, this);
        rosterDao = DaoFactory.getRosterDao(context);
        rosterGroupDao = DaoFactory.getRosterGroupDao(context);
        contactUserDao = AppBaseDaoFactory.getContactUserDao(context);
        contactChannelDao = DaoFactory.getmContactChannelDao(context);
    }

    @Override
    public void update(Event event) {
        // Routes each reply by command id to its parser. Ids that are not listed fall through and
        // are ignored.
        switch (event.getId()) {
            case ProtoIncPB.CMD_GetGroupListRes:
                Log.e("到底是哪儿来的", "\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a");
                parseGroupList(event);
                break;
            case ProtoIncPB.CMD_GetGroupItemsRes:
                parseGroupItems(event);
                break;
            case ProtoIncPB.CMD_NotifyGroupItems:
                parseNotifyGroupItems(event);
                Log.e(TAG, "收到了, 有Notify");
                break;
            case ProtoIncPB.CMD_GetChannelInfoRes:
                Log.e(TAG, "收到了, 有GetChannelInfoRes");
                parseGetChannelInfoResV2(event);
                break;
            case ProtoIncPB.CMD_GetUserInfoRes:
                parseGetUserInfoRes(event);
                break;
        }
    }

    /**
     * Applies a group-list reply: it stores or refreshes each listed group, then deletes local
     * groups that the server no longer lists.
     */
    private void parseGroupList(Event event) {
        try {
            HfProtocol.GetGroupListRes rosterList =
                    HfProtocol.GetGroupListRes.parseFrom(((PacketEvent) event).getPacket().getBody());
            Log.e(TAG, "parseGroupList" + rosterList.getIsUpdate() + "..res.getGroupListList()"
                    + rosterList.getGroupListCount()+"res.getListMark()==="+rosterList.getListMark());
            // When the reply is not an update, nothing is written. The pull-to-refresh event is
            // still sent so the UI can stop refreshing.
            if (rosterList.getIsUpdate()) {
                listMark = rosterList.getListMark();
                List<HfProtocol.GetGroupListRes.GroupItem> itemsList = rosterList.getGroupListList();
                for (int i = 0; i < itemsList.size(); i++) {
                    HfProtocol.GetGroupListRes.GroupItem item = itemsList.get(i);
                    RosterGroupModel model = new RosterGroupModel();
                    model.setRosterGroupId(item.getGroupId());
                    model.setRosterGroupName(item.getGroupName());
                    model.setGroupType(item.getGroupType());
                    model.setListMark(rosterList.getListMark());
                    // Only the last listed group is flagged. With three groups, indexes 0 and 1
                    // get false and index 2 gets true. That flag travels into getGroupItemsReq and
                    // back as the reply's context.
                    if (i == itemsList.size() - 1) {
                        model.setContextId(true);
                    } else {
                        model.setContextId(false);
                    }
                    // May insert the group and send an items request for it. This happens before
                    // pruning, so new groups are already in the table when the comparison below
                    // runs.
                    checkAndAddRosterGroupDao(model, item.getGroupMark());
                }
                // Pruning compares ids only. If the table holds {1, 2, 5} and the server lists {1,
                // 2}, group 5 and all its roster rows are deleted. An empty server list would
                // delete every stored group.
                if (rosterGroupDao.getRosterGroupList() != null) {
                    List<RosterGroupModel> dbModel = rosterGroupDao.getRosterGroupList();
                    HashSet<Integer> dbGroupSet = new HashSet<>();
                    HashSet<Integer> serverGroupSet = new HashSet<>();
                    for (RosterGroupModel rosterGroupModel : dbModel) {
                        dbGroupSet.add(rosterGroupModel.getRosterGroupId());
                    }
                    for (HfProtocol.GetGroupListRes.GroupItem item : itemsList) {
                        serverGroupSet.add(item.getGroupId());
                    }
                    for (Integer dbGroupId : dbGroupSet) {
                        if (!serverGroupSet.contains(dbGroupId)) {
                            rosterGroupDao.deleteRosterGroup(dbGroupId);
                            rosterDao.deleteRosterByGroupId(dbGroupId);
                            System.out.println("serverGroupSet里没有的是==>" + dbGroupId);
                        }
                    }
                }

            } else {
                if (MyUserUtil.isOnRefresh) {
                    EventCenter.dispatch(new Event(Source.CONTACTS_LIST_ON_REFRESH));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Applies one group's member list: it updates the group mark, writes roster rows and checks
     * each member's details.
     */
    private void parseGroupItems(Event event) {
        try {
            HfProtocol.GetGroupItemsRes res =
                    HfProtocol.GetGroupItemsRes.parseFrom(((PacketEvent) event).getPacket().getBody());
            Log.e(TAG, "parseGroupItems发完包了..最后一组信息..."+"GroupId===" + res.getGroupId() + "..." +
                    "GroupType===" + res.getGroupType() +
                    "..." +
                    "Context()===" +
                    res.getContext()+"ListMark()===" + res.getGroupMark());
            List<HfProtocol.GetGroupItemsRes.UserItem> itemsList = res.getItemsList();
            RosterGroupModel model = new RosterGroupModel();
            model.setRosterGroupId(res.getGroupId());
            model.setRosterGroupStateMark(res.getGroupMark());
            model.setGroupType(res.getGroupType());
            // The stored context flag follows whether the reply has the context field at all
            // (hasContext). lastGroupId below follows the field's value.
            model.setContextId(res.hasContext());
            rosterGroupDao.updateRosterGroupMark(model);
            if(res.getContext()){
                lastGroupId = res.getGroupId();
            }
            // An empty member list removes the group and its roster rows instead of keeping an
            // empty group.
            if (itemsList.size() != 0) {
                for (int i = 0; i < itemsList.size(); i++) {
                    HfProtocol.GetGroupItemsRes.UserItem item = itemsList.get(i);
                    RosterModel rosterModel = new RosterModel();
                    rosterModel.setHasUserId(true);
                    rosterModel.setHasRosterGroupId(true);
                    rosterModel.setHasGroupType(true);
                    rosterModel.setUserId(item.getUserId());
                    rosterModel.setGroupId(res.getGroupId());
                    rosterModel.setGroupType(res.getGroupType());
                    rosterDao.updateAndAddRoster(rosterModel);

                    ContactUserModel contactUserModel = new ContactUserModel();
                    contactUserModel.setUserId(item.getUserId());
                    contactUserModel.setUserType(item.getUserType());
                    // Only the final member of the context group is flagged. If group 7 is
                    // lastGroupId and has three members, just the member at index 2 gets true, and
                    // its id becomes lastUserId.
                    if(lastGroupId == res.getGroupId()&&i == (itemsList.size() - 1)){
                        contactUserModel.setContextId(true);
                        lastUserId = contactUserModel.getUserId();
                    }else{
                        contactUserModel.setContextId(false);
                    }
                    // Passes the group id so that checkAndAddRoasterDao can tell channels (group
                    // 0) from user groups.
                    checkAndAddRoasterDao(contactUserModel, item.getUserMark(), res.getGroupId());
                }
            }else {
                rosterGroupDao.deleteRosterGroup(res.getGroupId());
                rosterDao.deleteRosterByGroupId(res.getGroupId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Applies a server push of group members. Unlike parseGroupItems, it sets no context flags,
     * does not set the group type on the group model, and does not delete the group when the list
     * is empty.
     */
    private void parseNotifyGroupItems(Event event) {
        try {
            HfProtocol.NotifyGroupItems res =
                    HfProtocol.NotifyGroupItems.parseFrom(((PacketEvent) event).getPacket().getBody());
            Log.e(TAG, "parseNotifyGroupItems" + "......."+"GroupId===" + res.getGroupId() + "..." +
                    "GroupType===" + res.getGroupType());
            List<HfProtocol.NotifyGroupItems.UserItem> itemsList = res.getItemsList();
            RosterGroupModel model = new RosterGroupModel();
            model.setRosterGroupId(res.getGroupId());
            model.setRosterGroupStateMark(res.getGroupMark());
            rosterGroupDao.updateRosterGroupMark(model);
            for (HfProtocol.NotifyGroupItems.UserItem item : itemsList) {
                RosterModel rosterModel = new RosterModel();
                rosterModel.setHasUserId(true);
                rosterModel.setHasRosterGroupId(true);
                rosterModel.setHasGroupType(true);
                rosterModel.setUserId(item.getUserId());
                rosterModel.setGroupId(res.getGroupId());
                rosterModel.setGroupType(res.getGroupType());
                rosterDao.updateAndAddRoster(rosterModel);

                ContactUserModel contactUserModel = new ContactUserModel();
                contactUserModel.setUserId(item.getUserId());
                contactUserModel.setUserType(item.getUserType());
                // Members added here carry no context flag, so their detail replies never end a
                // sync.
                checkAndAddRoasterDao(contactUserModel, item.getUserMark(), res.getGroupId());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the details of each returned user. When the reply carries the context flag, it also
     * finishes the sync.
     */
    private void parseGetUserInfoRes(Event event) {
        try {
            HfProtocol.GetUserInfoRes rosterInfo =
                    HfProtocol.GetUserInfoRes.parseFrom(((PacketEvent) event).getPacket().getBody());
            Log.e(TAG, "parseGetUserInfoRes...Context==" + rosterInfo.getContext());
            List<HfProtocol.GetUserInfoRes.User> itemsList = rosterInfo.getItemsList();
            for (HfProtocol.GetUserInfoRes.User userItem : itemsList) {
                ContactUserModel model = new ContactUserModel();
                model.setHasIconUrl(userItem.hasUserIconUri());
                model.setHasUseName(userItem.hasUserName());
                model.setHasUserMark(userItem.hasUserMark());
                model.setHasUserType(userItem.hasUserType());
                model.setHasUserScope(userItem.hasUserScope());
                // Records the logged-in user as the owner of the contact row, alongside the
                // contact's own id.
                model.setUser(MyUserUtil.getUserId());
                model.setUserId(userItem.getUserId());
                model.setUserName(userItem.getUserName());
                Log.e(TAG, "userItem.getUserName()]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]" + userItem.getUserName() + " useritem.getuserid " +
                        userItem.getUserId());
                model.setUserType(userItem.getUserType());
                // String.valueOf is applied to the icon field before it is stored as the icon URL.
                model.setIconUrl(String.valueOf(userItem.getUserIconUri()));
                model.setUserScope(userItem.getUserScope());
                contactUserDao.updateAndAddUser(model, false);
            }
            // Same finishing steps as the channel-info reply. The order is to persist the mark,
            // then notify listeners, then reset uidSet for the next sync.
            if (rosterInfo.getContext()) {
                // getGroupListReq reads this key, so the next sync sends this mark and the server
                // can reply without an update.
                SpUtils.put(HFApplication.getContext(), "group_list_mark", listMark);
                EventCenter.dispatch(new Event(Source.CONTACTS_LIST_CHANGED));
                if (MyUserUtil.isOnRefresh) {
                    EventCenter.dispatch(new Event(Source.CONTACTS_LIST_ON_REFRESH));
                }
                uidSet.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores channel details. A reply carrying the context flag also completes the sync.
     */
    private void parseGetChannelInfoResV2(Event event) {
        try {
            HfProtocol.GetChannelInfoRes rosterInfo =
                    HfProtocol.GetChannelInfoRes.parseFrom(((PacketEvent) event).getPacket().getBody());
            Log.e(TAG, "parseGetChannelInfoRes..." + "ChanId==" + rosterInfo.getChanId() + "..." +
                    "ChanName===" + rosterInfo.getChanName());
            ContactChannelModel model = new ContactChannelModel();
            model.setChannelName(rosterInfo.getChanName());
            model.setChannelIcon(rosterInfo.getChanIcon());
            model.setChannelId(rosterInfo.getChanId());
            model.setSchoolId(rosterInfo.getSchoolId());
            contactChannelDao.updateChannelInfo(model);
            if (rosterInfo.getContext()) {
                SpUtils.put(HFApplication.getContext(), "group_list_mark", listMark);
                EventCenter.dispatch(new Event(Source.CONTACTS_LIST_CHANGED));
                if (MyUserUtil.isOnRefresh) {
                    EventCenter.dispatch(new Event(Source.CONTACTS_LIST_ON_REFRESH));
                }
                uidSet.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a channel as a contact user row, using the channel id as the user id. With the
     * context flag set, it finishes the sync and may also send the saved greeting.
     */
    private void parseGetChannelInfoRes(Event event) {
        try {
            HfProtocol.GetChannelInfoRes rosterInfo =
                    HfProtocol.GetChannelInfoRes.parseFrom(((PacketEvent) event).getPacket().getBody());
            Log.e(TAG, "parseGetChannelInfoRes..." + "ChanId==" + rosterInfo.getChanId() + "..." +
                    "ChanName===" + rosterInfo.getChanName());
            ContactUserModel model = new ContactUserModel();
            model.setHasUseName(rosterInfo.hasChanName());
            model.setUserId(rosterInfo.getChanId());
            model.setUserName(rosterInfo.getChanName());
            contactUserDao.updateAndAddUser(model, false);
            if (rosterInfo.getContext()) {
                SpUtils.put(HFApplication.getContext(), "group_list_mark", listMark);
                Log.e(TAG, "--------------------------------11111111");
                EventCenter.dispatch(new Event(Source.CONTACTS_LIST_CHANGED));
                MyUserUtil.setContactsLoadSuccess(true);
                // The greeting is sent only while the chat-guide value is 1 and greeting text
                // exists. Both branches that send it reset the guide to 0, so it goes out once.
                if (MyUserUtil.getChatGuide() == 1 && !TextUtils.isEmpty(MyUserUtil.getGreetings())) {
                    Log.e(TAG, "--------------------------------22222222222");
                    DaoFactory.getRosterDao(HFApplication.getContext());
                    ContactUserModelDao userDao = AppBaseDaoFactory.getContactUserDao(HFApplication
                            .getContext());
                    ChatManager instance = ChatManager.getInstance(HFApplication.getContext());
                    // Contacts of type 1 pick the form of the greeting: one contact gets a single
                    // chat, several get one group message, and none shows a toast that the
                    // contacts are still loading.
                    List<ContactUserModel> contactUserModels = userDao.getUserByType(1);
                    if (contactUserModels.size() == 1) {

                        ContactUserModel contactUserModel = contactUserModels.get(0);
                        MsgItem msgItem = new MsgItem(MyUserUtil.getUserId(),
                                String.valueOf(contactUserModel.getUserId()), String.valueOf
                                (contactUserModel.getUserId()), -1, contactUserModel
                                .getUserName(), MsgType.TEXT, MyUserUtil.getGreetings(), MyUserUtil
                                .getIconUrl(), "", "", System.currentTimeMillis(), AudienceType
                                .SINGLE, null, MsgState.SENDING, true, null);
                        // The message is saved for the UI before it is sent, and its command is
                        // set to 0 just before sendMsg.
                        instance.saveUiMsg(msgItem);
                        msgItem.setCmd(0);
                        instance.sendMsg(msgItem);
                        // The chat guide is reset both in memory and in the user table, so a later
                        // sync or restart does not send the greeting again.
                        MyUserUtil.setChatGuide(0);
                        UserModel userModel = new UserModel();
                        userModel.setUserId(MyUserUtil.getUserId());
                        userModel.setChatGuide(0);
                        AppBaseDaoFactory.getUserDao(HFApplication.getContext()).updateChatGuide
                                (userModel);
                        EventCenter.dispatch(new Event(Source.MSG_SEND_NOTIFY));
                    } else if (contactUserModels.size() > 1) {

                        // Builds comma-joined recipient ids and names. For recipients 11, 12 and
                        // 13, the result is "11,12,13", with no trailing comma because the
                        // separator is skipped at the last index.
                        List<MsgItem> toIds = instance.rosteModelToMsgItem(contactUserModels);
                        StringBuilder usersId = new StringBuilder();
                        StringBuilder names = new StringBuilder();
                        for (int i = 0; i < toIds.size(); i++) {
                            MsgItem msgItem = toIds.get(i);
                            usersId.append(msgItem.getToId());
                            names.append(msgItem.getName());
                            if (i != toIds.size() - 1) {
                                usersId.append(",");
                                names.append(",");
                            }
                        }
                        MsgItem msgItem = new MsgItem(MyUserUtil.getUserId(), usersId.toString(),
                                usersId.toString(), -1, names.toString(), MsgType.TEXT, MyUserUtil
                                .getGreetings(), MyUserUtil.getIconUrl(), "", "", System
                                .currentTimeMillis(), AudienceType.GROUP, GroupType.MIX, MsgState
                                .SENDING, true, toIds);
                        instance.saveUiMsg(msgItem);
                        msgItem.setCmd(0);
                        instance.sendMsg(msgItem);
                        MyUserUtil.setChatGuide(0);
                        UserModel userModel = new UserModel();
                        userModel.setUserId(MyUserUtil.getUserId());
                        userModel.setChatGuide(0);
                        AppBaseDaoFactory.getUserDao(HFApplication.getContext()).updateChatGuide
                                (userModel);
                        EventCenter.dispatch(new Event(Source.MSG_SEND_NOTIFY));
                    } else {
                        // Toasts must be shown on the UI thread, and this handler may run
                        // elsewhere.
                        HFApplication.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                T.showLong(HFApplication.getContext(), "通讯录尚未加载完毕,请稍后再试");
                            }
                        });
                    }
                }
                if (MyUserUtil.isOnRefresh) {
                    EventCenter.dispatch(new Event(Source.CONTACTS_LIST_ON_REFRESH));
                }
                uidSet.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Starts a sync by sending the stored list mark. The mark is reset to 0 when the stored
     * kindergarten id differs from the current one.
     */
    public void getGroupListReq() {
        HfProtocol.GetGroupListReq.Builder req = HfProtocol.GetGroupListReq.newBuilder();
        Log.e(TAG, "开始获取通讯录");
        int listMark = 0;
        int grantenId = 0;
        listMark = (Integer) SpUtils.get(HFApplication.getContext(), "group_list_mark", 0);
        grantenId = (Integer) SpUtils.get(HFApplication.getContext(), "kinder_graten_id", 0);

        // A stored id of 0 means the first run: the current id is saved and the stored mark is
        // kept.
        if (grantenId == 0) {
            SpUtils.put(HFApplication.getContext(), "kinder_graten_id", MyUserUtil
                    .getKindergartenId());
        } else {
            // If the stored id is 3 and the current id is 5, the mark is sent as 0 and saved as 0,
            // which asks the server for the whole list for the new school.
            if (grantenId != MyUserUtil.getKindergartenId()) {
                listMark = 0;
                SpUtils.put(HFApplication.getContext(), "group_list_mark", 0);
                SpUtils.put(HFApplication.getContext(), "kinder_graten_id", MyUserUtil
                        .getKindergartenId());
            }
        }

        req.setSchoolId(MyUserUtil.getKindergartenId());
        req.setUserId(MyUserUtil.getUserId());
        Log.e(TAG, "MyUserUtil.getUserId()这的" + MyUserUtil.getUserId());
        req.setListMark(listMark);
        Packet packet = new Packet(ProtoIncPB.CMD_GetGroupListReq);
        packet.setBody(req.build().toByteArray());
        Log.e(TAG, "获取通讯录的请求是===="+req.build().toString()+"ListMark()===" + listMark);
        EventCenter.dispatch(new PacketEvent(packet));
    }

    /**
     * Asks for one group's members, sending the model's state mark, type, id and context flag.
     */
    public void getGroupItemsReq(RosterGroupModel model) {
        HfProtocol.GetGroupItemsReq.Builder builder = HfProtocol
                .GetGroupItemsReq.newBuilder();
        builder.setSchoolId(MyUserUtil.getKindergartenId());
        builder.setUserId(MyUserUtil.getUserId());
        builder.setGroupMark(model.getRosterGroupStateMark());
        builder.setGroupType(model.getGroupType());
        builder.setGroupId(model.getRosterGroupId());
        // The server echoes this flag in its reply's context. That is how parseGroupItems learns
        // which group is last.
        builder.setContext(model.isContextId());
        if(model.isContextId()) {Log.e(TAG, "parseGroupList" + "我到底走了几次啊");}
        Log.e(TAG, "GroupId" + model.getRosterGroupId() + ".."
                + "GetGroupItemsReq.setContext" + model.isContextId());
        Packet packet = new Packet(ProtoIncPB.CMD_GetGroupItemsReq);
        packet.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }

    /**
     * Requests one user's details and records the id in uidSet, so that later groups listing the
     * same user do not request it again.
     */
    public void getUserInfoReq(ContactUserModel model) {
        HfProtocol.GetUserInfoReq.Builder builder = HfProtocol
                .GetUserInfoReq.newBuilder();
        Log.e(TAG, "用户详细信息请求");
        builder.setContext(model.isContextId());
        builder.addUserId(model.getUserId());
        uidSet.add(model.getUserId());
        if(model.isContextId()) {Log.e(TAG, "parseGroupItems" + "我到底走了几次啊");}
        Log.e(TAG, "UserId" + model.getUserId() + ".."
                + "GetGroupItemsReq.setContext" + model.isContextId());
        Packet packet = new Packet(ProtoIncPB.CMD_GetUserInfoReq);
        packet.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }

    /**
     * Requests one channel's details. The channel id is taken from the model's user id field.
     */
    public void getChannelInfoReq(ContactUserModel model) {
        HfProtocol.GetChannelInfoReq.Builder builder = HfProtocol
                .GetChannelInfoReq.newBuilder();
        Log.e(TAG, "频道详细信息请求");
        builder.setContext(model.isContextId());
        builder.setChanId(model.getUserId());
        Packet packet = new Packet(ProtoIncPB.CMD_GetChannelInfoReq);
        packet.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }

    /**
     * Decides per listed group whether its members must be fetched: yes when the group is unknown,
     * or when its mark differs from the server's.
     */
    private void checkAndAddRosterGroupDao(RosterGroupModel rosterGroupModel, int rosterGroupMark) {
        int groupId = rosterGroupModel.getRosterGroupId();
        int groupType = rosterGroupModel.getGroupType();
        // An unknown group is inserted first and then requested, so the later items reply can
        // update the mark on an existing row.
        if (!rosterGroupDao.isInGroupListTable(groupId)) {                                  //1,判断此组是否加载过
            Log.e(TAG, "checkAndAddRosterGroupDao向服务器请求组ID。。。" + groupId + "..." + "groupType=====" + groupType);
            rosterGroupDao
                    .newUpdateAndAddRosterGroup(rosterGroupModel);         //同时向数组库中添加这个组

            getGroupItemsReq(rosterGroupModel);
        } else {
            RosterGroupModel groupModel = rosterGroupDao.getRosterGroupByIdAndType(groupId,
                    groupType);                                                  //否则,获取这个组
            // The stored row does not carry the current context flag, so it is copied over before
            // the row may be used to build the request.
            groupModel.setContextId(rosterGroupModel.isContextId());
            Log.e(TAG, "serverGroupMark===" + rosterGroupMark + "groupModel" +
                    ".getRosterGroupStateMark()===" + groupModel.getRosterGroupStateMark());
            // Matching marks mean the group is unchanged, and no request is sent for it.
            if (rosterGroupMark == groupModel.getRosterGroupStateMark()) {            //若此组Mark和Server一致,则不处理

            } else {                                                                    //否则更新时间戳,向服务器重新请求获取组数据
                // Old roster rows are cleared before the refetch so that removed members
                // disappear. The request carries the stored group's mark, and the group row is
                // rewritten from the server entry afterwards.
                rosterDao.deleteRosterByGroupId(groupModel.getRosterGroupId());
                getGroupItemsReq(groupModel);
                rosterGroupDao.newUpdateAndAddRosterGroup(rosterGroupModel);
            }
        }
    }

    /**
     * Requests details for a member that is missing or changed. Group 0 is treated as a channel
     * and is requested through channel info; any other group goes through user info.
     */
    private void checkAndAddRoasterDao(ContactUserModel contactUserModel, int userMark, int
            groupId) {
        // userMark从网络Item里边拿到
        int userId = contactUserModel.getUserId();
        if (!contactUserDao.isInTable(userId)) {                      //从数据库中拿,如果数据库
            // 没有
            if (groupId == 0) {
                getChannelInfoReq(contactUserModel);
            } else {
                // The last user is always requested so that the context-flagged request that ends
                // the sync is sent. Other users are skipped when uidSet shows a request already
                // went out.
                if(userId == lastUserId){
                    getUserInfoReq(contactUserModel);
                }else{
                    if (!uidSet.contains(userId)) getUserInfoReq(contactUserModel);
                }

            }
        } else {                                                        //如果有此用户数据
            ContactUserModel userModel = contactUserDao.getContactUserModelByUserId(userId);
            userModel.setContextId(contactUserModel.isContextId());
            // A matching mark skips the member only while the chat guide is not 1. With the guide
            // at 1, every known member is requested again.
            if (userMark == userModel.getUserMark() && MyUserUtil.getChatGuide() != 1) {
                //对比mark是否一致 ,如果不同就向服务器请求数据
            } else {
                if (groupId == 0) {
                    getChannelInfoReq(contactUserModel);
                } else {
                    if(userId == lastUserId){
                        // Sends the stored model, which now carries the context flag copied from
                        // the incoming member.
                        getUserInfoReq(userModel);
                    }else{
                        if (!uidSet.contains(userId)) getUserInfoReq(userModel);
                    }
                }
            }
        }
    }

    /**
     * Creates or overwrites a contact row from a message's audience data. The mark is fixed at 0,
     * and Integer.parseInt throws NumberFormatException if the audience id is not numeric.
     */
    public void checkAndAddChannel2User(MsgItem msgItem) {
        ContactUserModel model = new ContactUserModel();
        model.setHasUseName(true);
        model.setHasIconUrl(true);
        model.setHasUserMark(true);
        model.setHasUserType(true);
        model.setUserId(Integer.parseInt(msgItem.getAudienceId()));
        model.setUserName(msgItem.getName());
        model.setUserType(msgItem.getAudienceType().value());
        model.setIconUrl(msgItem.getAvaterUrl());
        model.setUserMark(0);
        contactUserDao.updateAndAddUser(model, true);
    }

    /**
     * Returns the contact user DAO created in the constructor.
     */
    public ContactUserModelDao getContactUserModelDao() {
        return contactUserDao;
    }
}
