/*
 * Serves contact data from a singleton in two ways: the read methods return schools, classes,
 * channels and users straight from local DAOs, and the request methods send protocol requests to
 * the server. Each request method builds an HfProtocol request, serializes it into a Packet tagged
 * with a command id, and dispatches it through EventCenter as a PacketEvent. Several request
 * methods first read the newest server anchor from the matching DAO and keep it in a per-kind
 * field. getInstance must be called with a Context before any other method, because the DAOs are
 * bound when the instance is created.
 */
package com.evtenor.dao;

import android.content.Context;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.dao.model.ContactChannelModel;
import com.evtenor.dao.model.ContactClassModel;
import com.evtenor.dao.model.ContactSchoolModel;
import com.evtenor.dao.model.ContactUserModel;
import com.evtenor.dao.model.ContactUserModelV2;
import com.evtenor.dao.model.MessageSchoolModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;

import java.util.List;

public class ContactManager implements EventUpdateListener {
    /**
     * volatile makes sure a thread that sees a non-null instance also sees the DAO fields the
     * constructor assigned.
     */
    private static volatile ContactManager instance;
    private String TAG = getClass().getSimpleName();

    /**
     * All six DAOs are fetched once in the constructor and kept for the life of the singleton;
     * mUserDao comes from a separate factory and is looked up by user id.
     */
    private MessageSchoolDao messageSchoolDao;
    private ContactSchoolDao contactSchoolDao;
    private ContactClassDao contactClassDao;
    private ContactUserDao contactUserDao;
    private ContactChannelDao contactChannelDao;
    private ContactUserModelDao mUserDao;

    /**
     * Each *_LOACL_ANCHOR field holds the largest server anchor the matching DAO reported when its
     * request was last sent, and is overwritten by every such request.
     */
    private int SCHOOL_LOACL_ANCHOR = 0;
    /**
     * Of the *_COUNT page sizes, only USER_COUNT goes into a request (as the page size); the
     * others are only returned by their getters.
     */
    private int SCHOOL_COUNT = 100;
    /**
     * The *_PAGE fields are never changed from 0 and only appear in log output.
     */
    private int SCHOOL_PAGE = 0;
    private int CLASS_LOACL_ANCHOR = 0;
    private int CLASS_COUNT = 300;
    private int CLASS_PAGE = 0;
    private int CHANNEL_LOACL_ANCHOR = 0;
    private int CHANNEL_COUNT = 100;
    private int CHANNEL_PAGE = 0;
    private int USER_LOACL_ANCHOR = 0;
    private int USER_COUNT = 500;
    private int USER_PAGE = 0;

    /**
     * The Context is only passed on to the DAO factories and is not stored here.
     */
    private ContactManager(Context context) {
        messageSchoolDao = DaoFactory.getmMessageSchoolDao(context);
        contactSchoolDao = DaoFactory.getmContactSchoolDao(context);
        contactClassDao = DaoFactory.getmContactClassDao(context);
        contactUserDao = DaoFactory.getmContactUserDao(context);
        contactChannelDao = DaoFactory.getmContactChannelDao(context);
        mUserDao = AppBaseDaoFactory.getContactUserDao(context);
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each building one. The context of
     * later calls is ignored, so the DAOs stay bound to the first caller's context.
     */
    public static ContactManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ContactManager.class) {
                if (instance == null)
                    instance = new ContactManager(context);
            }
        }
        return instance;
    }

    //=======================================================功能函数==========================================================

    public List<MessageSchoolModel> getMessageSchoolListFromDao() {
        // The *FromDao methods only read the local store and send nothing; they return whatever
        // earlier syncs have saved.
        return messageSchoolDao.getSchoolList();
    }

    public List<ContactSchoolModel> getContactSchoolListFromDao() {
        return contactSchoolDao.getSchoolList();
    }

    public List<ContactClassModel> getContactClassListFromDao(int schoolId) {
        return contactClassDao.getClassListBySchoolId(schoolId);
    }

    /**
     * Same school filter as getContactClassListFromDao, but the DAO's send-notify query decides
     * which classes qualify.
     */
    public List<ContactClassModel> getSendNotifyClassListFromDao(int schoolId) {
        return contactClassDao.getClassListInSendNotify(schoolId);
    }

    /**
     * page and count are handed to the DAO unchanged; getUserCount gives the page size the network
     * request uses.
     */
    public List<ContactUserModelV2> getContactUserListFromDao(int classId, int page, int count) {
        return contactUserDao.getUserListByClassIdByPage(classId, page, count);
    }

    /**
     * Unlike the paged call above, this returns every stored member of the class.
     */
    public List<ContactUserModelV2> getCoontanctUserAllListFromDao(int classId) {
        return contactUserDao.getUserListByClassId(classId);
    }

    public List<ContactChannelModel> getContactChannelListFromDao(int schoolId) {
        return contactChannelDao.getChannelListBySchoolId(schoolId);
    }

    public ContactUserModel getContactUserFromDao(int sender_id) {
        return mUserDao.getContactUserModelByUserId(sender_id);
    }

    /**
     * These getters return fixed page sizes, not the number of stored rows.
     */
    public int getClassCount() {
        return CLASS_COUNT;
    }
    public int getChannelCount() {
        return CHANNEL_COUNT;
    }
    public int getUserCount() {
        return USER_COUNT;
    }

    public int getSchoolCount() {
        return SCHOOL_COUNT;
    }

    /**
     * True when the local class table already has a row with this id.
     */
    public boolean inClassDao(int classId) {
        return contactClassDao.isHasClassInTable(classId);
    }

    /**
     * Callers get the DAO itself and can query or change it without going through this manager.
     */
    public ContactClassDao getContactClassDao() {
        return contactClassDao;
    }

    //=======================================================获取数据==========================================================

    /**
     * 发送获取联系人协议，获取教育机构学校列表
     */
    public void getMessageSchoolList(int contextId) {
        // This request sends the DAO's max server anchor as the client anchor, so it carries how
        // far the local school list already reaches.
        HfProtocol.GetSysmsgSchoolListReq.Builder builder = HfProtocol.GetSysmsgSchoolListReq.newBuilder();
        builder.setUserId(MyUserUtil.getUserId());
        builder.setClientAnchor(messageSchoolDao.getMaxServerAnchor());
        builder.setContextId(contextId);
        // The log line queries the DAO a second time for the same anchor.
        Log.e(TAG, "userId==" + MyUserUtil.getUserId() + "serverAnchor==" + messageSchoolDao.getMaxServerAnchor() + "page===" + SCHOOL_PAGE);

        Packet packet = new Packet(ProtoIncPB.CMD_GetSysmsgSchoolListReq);
        packet.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }

    /**
     * 发送获取联系人协议，获取联系人列表，按学校分(用户版)
     */
    public void getContactSchoolList(int contextId) {
        HfProtocol.GetOwnSchoolListV2Req.Builder builder = HfProtocol.GetOwnSchoolListV2Req.newBuilder();
        builder.setUserId(MyUserUtil.getUserId());
        // The client anchor is fixed at 0 here; the local max anchor is kept in
        // SCHOOL_LOACL_ANCHOR instead of being sent.
        builder.setClientAnchor(0);
        builder.setContextId(contextId);
        SCHOOL_LOACL_ANCHOR = contactSchoolDao.getMaxServerAnchor();
        Log.e(TAG, "userId==" + MyUserUtil.getUserId() + "serverAnchor==" + contactSchoolDao.getMaxServerAnchor() + "page===" + SCHOOL_PAGE);

        Packet packet = new Packet(ProtoIncPB.CMD_GetOwnSchoolListV2Req);
        packet.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }

    /**
     * 发送获取联系人协议，获取联系人列表，按班级分(用户版)
     */
    public void getContactClassList(int schoolId, int contextId) {
        HfProtocol.GetClassListV2Req.Builder builder = HfProtocol.GetClassListV2Req.newBuilder();
        builder.setUserId(MyUserUtil.getUserId());
        builder.setSchoolId(schoolId);
        builder.setContextId(contextId);
        // As with schools, 0 is sent, and the anchor scoped to schoolId is kept in
        // CLASS_LOACL_ANCHOR.
        builder.setClientAnchor(0);
        CLASS_LOACL_ANCHOR = contactClassDao.getMaxServerAnchor(schoolId);
        Log.e(TAG, "userId==" + MyUserUtil.getUserId() + "serverAnchor==" + contactClassDao.getMaxServerAnchor(schoolId) + "schoolId===" + schoolId + "page===" + CLASS_PAGE);

        Packet packet = new Packet(ProtoIncPB.CMD_GetClassListV2Req);
        packet.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }

    /**
     * 发送获取联系人用户列表，获取班级用户列表(用户版)
     */
    public void getContactUserList(int classId, int contextId, boolean isGetMoreUser, int filterType) {
        HfProtocol.GetClassMembersReq.Builder builder = HfProtocol.GetClassMembersReq.newBuilder();
        builder.setUserId(MyUserUtil.getUserId());
        builder.setClassId(classId);
        builder.setContextId(contextId);
        // filterType is forwarded as given; the overload below always sends 0.
        builder.setFilterType(filterType);
        // fromId is non-zero only for a normal load of a class that already has synced rows. For
        // example, with anchor 57 it becomes the largest user id stored with anchor 57. With
        // anchor 0, or when isGetMoreUser is true, it stays 0.
        int fromId = 0;
        if (!isGetMoreUser) {
            int serverAnchor = contactUserDao.getMaxServerAnchor(classId);
            if (serverAnchor != 0) {
                fromId = contactUserDao.getMaxUserIdByServerAnchor(serverAnchor);
            } else {
                fromId = 0;
            }
        } else {
            fromId = 0;
        }
        builder.setFromId(fromId);
        // The page size is USER_COUNT, which is 500.
        builder.setPageSize(USER_COUNT);
        builder.setClientAnchor(0);
        // The anchor is read again after the request is built, only to record it in
        // USER_LOACL_ANCHOR.
        USER_LOACL_ANCHOR = contactUserDao.getMaxServerAnchor(classId);
        Log.e(TAG, "userId==" + MyUserUtil.getUserId() + "serverAnchor==" + contactUserDao.getMaxServerAnchor(classId) + "classId===" + classId + "fromId===" + fromId);

        Packet packet = new Packet(ProtoIncPB.CMD_GetClassMembersReq);
        packet.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }

    /**
     * Identical to the four-argument version with filterType 0; changes to the fromId logic must
     * be made in both.
     */
    public void getContactUserList(int classId, int contextId, boolean isGetMoreUser) {
        HfProtocol.GetClassMembersReq.Builder builder = HfProtocol.GetClassMembersReq.newBuilder();
        builder.setUserId(MyUserUtil.getUserId());
        builder.setClassId(classId);
        builder.setContextId(contextId);
        builder.setFilterType(0);
        int fromId = 0;
        if (!isGetMoreUser) {
            int serverAnchor = contactUserDao.getMaxServerAnchor(classId);
            if (serverAnchor != 0) {
                fromId = contactUserDao.getMaxUserIdByServerAnchor(serverAnchor);
            } else {
                fromId = 0;
            }
        } else {
            fromId = 0;
        }
        builder.setFromId(fromId);
        builder.setPageSize(USER_COUNT);
        builder.setClientAnchor(0);
        USER_LOACL_ANCHOR = contactUserDao.getMaxServerAnchor(classId);
        Log.e(TAG, "userId==" + MyUserUtil.getUserId() + "serverAnchor==" + contactUserDao.getMaxServerAnchor(classId) + "classId===" + classId + "fromId===" + fromId);

        Packet packet = new Packet(ProtoIncPB.CMD_GetClassMembersReq);
        packet.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }

    /**
     * 发送获取联系人协议，获取教育机构频道列表
     */
    public void getContactChannelList(int contextId) {
        HfProtocol.GetChannelListReq.Builder builder = HfProtocol.GetChannelListReq.newBuilder();
        builder.setUserId(MyUserUtil.getUserId());
        // contextId is used both as the school id and as the context id of the request.
        builder.setSchoolId(contextId);
        builder.setContextId(contextId);
        // The same anchor is sent as the client anchor and stored in CHANNEL_LOACL_ANCHOR, costing
        // two DAO queries plus one more for the log.
        builder.setClientAnchor(contactChannelDao.getMaxServerAnchor(contextId));
        CHANNEL_LOACL_ANCHOR = contactChannelDao.getMaxServerAnchor(contextId);
        Log.e(TAG, "userId==" + MyUserUtil.getUserId() + "serverAnchor==" + contactChannelDao.getMaxServerAnchor(contextId) + "schoolId===" + contextId + "page===" + CHANNEL_PAGE);

        Packet packet = new Packet(ProtoIncPB.CMD_GetChannelListReq);
        packet.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }

    /**
     * 发送获取用户信息协议
     */
    public void getUserInfo(int userId) {
        HfProtocol.GetUserInfoReq.Builder builder = HfProtocol.GetUserInfoReq.newBuilder();
        // A single id is requested, with the context flag off.
        builder.addUserId(userId);
        builder.setContext(false);
        Log.e(TAG, "userId==" + userId);

        Packet packet = new Packet(ProtoIncPB.CMD_GetUserInfoReq);
        packet.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }

    /**
     * 发送获取用户信息协议
     */
    public void getUserInfoByList(List<Integer> listId) {
        HfProtocol.GetUserInfoReq.Builder builder = HfProtocol.GetUserInfoReq.newBuilder();
        // The whole list is added as ids; an empty list still sends a request, just with no ids,
        // and nothing is logged.
        builder.addAllUserId(listId);
        builder.setContext(false);

        Packet packet = new Packet(ProtoIncPB.CMD_GetUserInfoReq);
        packet.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }

    /**
     * 发送获取教育机构信息协议
     */
    public void getChannelInfo(int channelId) {
        HfProtocol.GetChannelInfoReq.Builder builder = HfProtocol.GetChannelInfoReq.newBuilder();
        builder.setChanId(channelId);
        // Unlike the user info requests, the context flag is set to true here.
        builder.setContext(true);
        Log.e(TAG, "channelId==" + channelId);

        Packet packet = new Packet(ProtoIncPB.CMD_GetChannelInfoReq);
        packet.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }

    /**
     * update has an empty body, so events delivered to this listener cause no action.
     */
    @Override
    public void update(Event event) {

    }
}
