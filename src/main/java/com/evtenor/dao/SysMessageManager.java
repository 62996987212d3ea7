/*
 * Singleton front end for system messages: it holds the SysMessageDao obtained from DaoFactory and
 * passes save, read-state, paging and delete calls through to it. It also builds the read-state
 * notice that is sent out as a packet event. Local storage and outgoing notification are separate
 * calls, so marking a message read both locally and remotely needs updateUnReadMsg and
 * notifySysMsgState. The update callback ignores every event it receives.
 */
package com.evtenor.dao;

import android.content.Context;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.dao.model.SysMessageModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;

import java.util.List;

public class SysMessageManager implements EventUpdateListener {
    private String TAG = getClass().getSimpleName();
    /**
     * volatile so that the double-checked creation in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile SysMessageManager instance;
    private SysMessageDao sysMessageDao;

    private SysMessageManager(Context context) {
        sysMessageDao = DaoFactory.getmSysMessageDao(context);
    }

    /**
     * 暴露  系统消息 的单例对象
     *
     * @param context
     * @return
     */
    public static SysMessageManager getInstance(Context context) {
        // Only the context from the first call is used to build the DAO; later contexts are
        // ignored. The lock is taken on the ChatManager class object, and the second null check
        // stops two threads from both constructing an instance.
        if (instance == null) {
            synchronized (ChatManager.class) {
                if (instance == null) {
                    instance = new SysMessageManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * 保存系统消息到数据库
     *
     * @param sysMessageModel
     */
    public void saveSysMessage(SysMessageModel sysMessageModel) {
        // The DAO's return value is dropped, so a duplicate, a null model and a failed insert all
        // look the same to callers.
        sysMessageDao.addSysMessageModel(sysMessageModel);
    }

    /**
     * 更新系统消息的阅读状态
     *
     * @param msgid
     */
    public void updateUnReadMsg(int msgid) {

        sysMessageDao.updateUnReadState(msgid);

    }

    /**
     * 通过 消息类型获取所有的系统消息
     *
     * @param fromno
     * @param tono
     * @param type
     * @return
     */
    public List<SysMessageModel> getSysMsgList(int fromno, int tono, int type) {

        // fromno is the number of rows skipped and tono is the page size, following SQLite's
        // "limit a , b"; the result is null if the query throws.
        return sysMessageDao.checkSysMessageListByType(fromno, tono, type);

    }

    public SysMessageDao getSysMessageDao() {
        return sysMessageDao;
    }

    /**
     * 删除本地 系统消息记录
     *
     * @param msgid
     */
    public void delMsg(int msgid) {
        // The DAO's boolean is discarded, so callers cannot tell whether a row was removed.
        sysMessageDao.deleteSysMessageModelById(msgid);
    }

    /**
     * 通知服务端 已读取收到的 系统消息
     *
     * @param msgId
     */
    public void notifySysMsgState(int msgId) {

        // Builds a protobuf message with the current user's id, this message id and state 1,
        // serializes it as the body of a CMD_NotifySysMessageState packet, and passes it to
        // EventCenter.dispatch; the local read flag is not changed here.
        HfProtocol.NotifySysMessageState.Builder builder = HfProtocol.NotifySysMessageState.newBuilder();
        builder.setUserId(MyUserUtil.getUserId());
        builder.setMsgId(msgId);
        builder.setState(1);
        Packet packet = new Packet(ProtoIncPB.CMD_NotifySysMessageState);
        packet.setBody(builder.build().toByteArray());
        PacketEvent event = new PacketEvent(packet);
        EventCenter.dispatch(event);
    }

    /**
     * 事件更新
     * @param event
     */
    @Override
    public void update(Event event) {
    }
}
