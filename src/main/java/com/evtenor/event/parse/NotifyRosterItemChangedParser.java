/*
 * Keeps the local contact table in step with single-contact changes pushed by the server. The
 * constructor registers the singleton with EventCenter for CMD_NotifyRosterItemChanged and fetches
 * the DAOs, so getInstance must be called before such packets arrive or they go unhandled. update
 * sends that command id to parseRosterItemChanged. That method decodes the packet body as a
 * protobuf NotifyRosterItemChanged message, copies its fields into a ContactUserModel and passes
 * the model to the contact DAO.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.ContactUserModelDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.RosterDao;
import com.evtenor.dao.RosterGroupDao;
import com.evtenor.dao.model.ContactUserModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.utils.sp.SharedPrefConstant;

/**
 * 单个好友信息更新
 */
public class NotifyRosterItemChangedParser implements EventUpdateListener, SharedPrefConstant{
    /**
     * Created lazily by getInstance without locking. The Context given on the first call is the
     * one used to build the DAOs, and contexts passed on later calls are ignored.
     */
    private static NotifyRosterItemChangedParser instance;
    private final String TAG = getClass().getSimpleName();
    private RosterDao rosterDao;
    private RosterGroupDao rosterGroupDao;
    private ContactUserModelDao contactUserDao;

    private NotifyRosterItemChangedParser(Context context) {
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_NotifyRosterItemChanged, this);
        rosterDao = DaoFactory.getRosterDao(context);
        rosterGroupDao = DaoFactory.getRosterGroupDao(context);
        contactUserDao = AppBaseDaoFactory.getContactUserDao(context);
    }

    public static NotifyRosterItemChangedParser getInstance(Context context) {
        if (instance == null) {
            instance = new NotifyRosterItemChangedParser(context);
        }
        return instance;
    }

    @Override
    public void update(Event event) {
        // Only the roster-changed command reaches the parser; any other id that reaches this
        // listener falls through to the empty default.
        switch (event.getId()){
            case ProtoIncPB.CMD_NotifyRosterItemChanged:
                parseRosterItemChanged(event);
                break;
            default:
                break;
        }
    }

    /**
     * 冗余好友信息更新
     * @param event
     */
    private void parseRosterItemChanged(Event event) {
        // The cast sits outside the try block, so the code relies on this command only ever
        // arriving as a PacketEvent that carries a raw packet body.
        PacketEvent msEvent = (PacketEvent) event;
        try {
            HfProtocol.NotifyRosterItemChanged notifyRosterItemChanged = HfProtocol.NotifyRosterItemChanged.parseFrom(msEvent.getPacket().getBody());
            Log.e(TAG, "ProtoIncPB.CMD_NotifyRosterItemChanged"
                    + notifyRosterItemChanged.getRosterId() + "头像更新"
                    + notifyRosterItemChanged.hasRosterIconUri() + "头像Uri"
                    + notifyRosterItemChanged.getRosterIconUri() + "名字"
                    + notifyRosterItemChanged.getRosterName() + "通讯录组ID"
                    + notifyRosterItemChanged.getRosterGroupId()+"rosterType"
                    + notifyRosterItemChanged.getRosterType());
            ContactUserModel contactUserModel = new ContactUserModel();
            // Protobuf getters return a default such as an empty string or zero for a field that
            // was not sent. The has-flags are therefore copied next to the values, because the
            // value alone cannot show whether the server actually sent the field.
            contactUserModel.setHasIconUrl(notifyRosterItemChanged.hasRosterIconUri());
            contactUserModel.setHasUseName(notifyRosterItemChanged.hasRosterName());
            contactUserModel.setHasUserMark(notifyRosterItemChanged.hasRosterMark());
            contactUserModel.setHasUserType(notifyRosterItemChanged.hasRosterType());
            // The row is keyed by getRosterUserId, not by getRosterId. getRosterId appears only in
            // the log line above.
            contactUserModel.setUserId(notifyRosterItemChanged.getRosterUserId());
            contactUserModel.setIconUrl(String.valueOf(notifyRosterItemChanged.getRosterIconUri()));
            contactUserModel.setUserName(notifyRosterItemChanged.getRosterName());
            contactUserModel.setUserMark(notifyRosterItemChanged.getRosterMark());
            contactUserModel.setUserType(notifyRosterItemChanged.getRosterType());
            contactUserDao.updateAndAddUser(contactUserModel,true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
