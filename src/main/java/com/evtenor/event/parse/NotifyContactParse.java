/*
 * Receives four kinds of pushed contact data: own schools, classes, class members and channels.
 * Each is stored through its DAO, and an EventCenter event then tells the UI. For schools, classes
 * and members, the message's context id picks which Source event is sent. For refresh requests, a
 * ContactCallBackModel asking listeners to clear their list is attached, but only when the pushed
 * list is non-empty. Channel data always produces one event carrying the context id. The four DAOs
 * are static fields filled by the constructor, so they are null until getInstance has run.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.dao.ContactChannelDao;
import com.evtenor.dao.ContactClassDao;
import com.evtenor.dao.ContactSchoolDao;
import com.evtenor.dao.ContactUserDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.model.ContactCallBackModel;
import com.evtenor.utils.GlobalVar;
import com.evtenor.utils.MyUserUtil;

public class NotifyContactParse implements EventUpdateListener {
    private String TAG = this.getClass().getSimpleName();
    private static NotifyContactParse instance;
    /**
     * Assigned only in the constructor, and shared by every case in update.
     */
    private static ContactClassDao mContactClassDao;

    private static ContactSchoolDao mContactSchoolDao;
    private static ContactUserDao mContactUserDao;

    private static ContactChannelDao mContactChannelDao;

    private NotifyContactParse(Context context) {
        mContactClassDao = DaoFactory.getmContactClassDao(context);
        mContactSchoolDao = DaoFactory.getmContactSchoolDao(context);
        mContactUserDao = DaoFactory.getmContactUserDao(context);
        mContactChannelDao = DaoFactory.getmContactChannelDao(context);
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_NotifyOwnSchoolListV2Data, this);
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_NotifyClassListV2Data, this);
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_NotifyClassMembersData, this);
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_NotifyChannelListData, this);
    }

    /**
     * The context is used only on the first call, to build the DAOs; on later calls it is ignored.
     */
    public static NotifyContactParse getInstance(Context context) {
        if (instance == null) {
            instance = new NotifyContactParse(context);
        }
        return instance;
    }

    @Override
    public void update(Event event) {
        // Each case casts to PacketEvent inside its own try, so a wrong event type is caught there
        // like a parse error.
        switch (event.getId()) {
            case ProtoIncPB.CMD_NotifyOwnSchoolListV2Data:
                try {
                    PacketEvent pktEvent = (PacketEvent) event;
                    HfProtocol.NotifyOwnSchoolListV2Data schoolListData = HfProtocol.NotifyOwnSchoolListV2Data.parseFrom(pktEvent.getPacket().getBody());
                    Log.e(TAG, "serverAnchor===" + schoolListData.getServerAnchor() + "--SchoolList.size====" + schoolListData.getSchoolListCount());
                    // An empty school list stores nothing, but the matching event below is still
                    // dispatched.
                    if (schoolListData.getSchoolListCount() > 0) {
                        mContactSchoolDao.addSchoolListByGetNotify(schoolListData.getSchoolListList());
                    }
                    // The context id only chooses the event; schools were already stored above
                    // whatever its value. An id matching none of the six branches stores data but
                    // dispatches nothing.
                    if (schoolListData.getContextId() == +GlobalVar.PUBLIC_PHOTO_GET_SCHOOL_LIST) {
                        Event contactEvent = new Event(Source.PUBLIC_PHOTO_SCHOOL_LIST);
                        EventCenter.dispatch(contactEvent);
                    } else if (schoolListData.getContextId() == +GlobalVar.CONTACT_GET_SCHOOL_LIST) {
                        Event contactEvent = new Event(Source.CONTACT_SCHOOL_UPDATE);
                        EventCenter.dispatch(contactEvent);
                    } else if (schoolListData.getContextId() == +GlobalVar.SEND_NOTIFY_GET_SCHOOL_LIST) {
                        Event contactEvent = new Event(Source.SEND_NOTIFY_SHCOOL_LIST);
                        EventCenter.dispatch(contactEvent);
                    } else if (schoolListData.getContextId() == +GlobalVar.TRANSMIT_GET_SCHOOL_LIST) {
                        Event contactEvent = new Event(Source.TRANSMIT_SCHOOL_LIST);
                        EventCenter.dispatch(contactEvent);
                    } else if (schoolListData.getContextId() == +GlobalVar.REFRESH_GET_SCHOOL_LIST) {
                        // Refresh reuses CONTACT_SCHOOL_UPDATE, the same event as the contact
                        // context. It differs only by the attached clear-list model. For example,
                        // a refresh returning 3 schools carries needClearList true, while one
                        // returning 0 schools dispatches with no object attached.
                        Event contactEvent = new Event(Source.CONTACT_SCHOOL_UPDATE);
                        if (schoolListData.getSchoolListCount() > 0) {
                            ContactCallBackModel contactCallBackModel = new ContactCallBackModel();
                            contactCallBackModel.setNeedClearList(true);
                            contactEvent.setObject(contactCallBackModel);
                        }
                        EventCenter.dispatch(contactEvent);
                    } else if (schoolListData.getContextId() == +GlobalVar.MY_SCHOOL_GET_SCHOOL_LIST) {
                        // For this context the whole parsed message, not a model, is attached when
                        // it holds at least one school, so listeners can read the list directly.
                        Event contactEvent = new Event(Source.NOTIFY_MY_SCHOOL_LIST);
                        if (schoolListData.getSchoolListCount() > 0) {
                            contactEvent.setObject(schoolListData);
                        }
                        EventCenter.dispatch(contactEvent);
                    }
                } catch (Exception e) {
                    // The catch is for Exception, so parse errors, bad casts and DAO failures all
                    // end here. No event is dispatched for that packet.
                    e.printStackTrace();
                }
                break;
            // Unlike schools, classes need a school id to be stored, and that id is taken from
            // MyUserUtil per context, as the comment below describes.
            case ProtoIncPB.CMD_NotifyClassListV2Data:
                try {
                    PacketEvent pktEvent = (PacketEvent) event;
                    HfProtocol.NotifyClassListV2Data classListData = HfProtocol.NotifyClassListV2Data.parseFrom(pktEvent.getPacket().getBody());
                    Log.e(TAG, "serverAnchor===" + classListData.getServerAnchor() + "--ClassList.size====" + classListData.getClassListCount());
                    // Classes are stored only for these five context ids, each under the school id
                    // kept for that screen. Transmit and refresh use the contact school id too.
                    // Unmatched ids store nothing.
                    if (classListData.getClassListCount() > 0) {
                        if (classListData.getContextId() == +GlobalVar.PUBLIC_PHOTO_GET_CLASS_LIST) {
                            mContactClassDao.addClassListByNotify(classListData.getClassListList(), MyUserUtil.getPublicPhotoSchoolId());
                        } else if (classListData.getContextId() == +GlobalVar.SEND_NOTIFY_GET_CLASS_LIST) {
                            mContactClassDao.addClassListByNotify(classListData.getClassListList(), MyUserUtil.getSendNotifySchoolId());
                        } else if (classListData.getContextId() == +GlobalVar.CONTACT_GET_CLASS_LIST) {
                            mContactClassDao.addClassListByNotify(classListData.getClassListList(), MyUserUtil.getContactSchoolId());
                        } else if (classListData.getContextId() == +GlobalVar.TRANSMIT_GET_CLASS_LIST) {
                            mContactClassDao.addClassListByNotify(classListData.getClassListList(), MyUserUtil.getContactSchoolId());
                        } else if (classListData.getContextId() == +GlobalVar.REFRESH_GET_CLASS_LIST) {
                            mContactClassDao.addClassListByNotify(classListData.getClassListList(), MyUserUtil.getContactSchoolId());
                        }
                    }
                    // Events are chosen from the same five context ids that store data. An id
                    // outside them therefore both stores nothing and dispatches nothing.
                    if (classListData.getContextId() == +GlobalVar.PUBLIC_PHOTO_GET_CLASS_LIST) {
                        Event contactEvent = new Event(Source.PUBLIC_PHOTO_CLASS_LIST);
                        EventCenter.dispatch(contactEvent);
                    } else if (classListData.getContextId() == +GlobalVar.SEND_NOTIFY_GET_CLASS_LIST) {
                        Event contactEvent = new Event(Source.SEND_NOTIFY_CLASS_LIST);
                        EventCenter.dispatch(contactEvent);
                    } else if (classListData.getContextId() == +GlobalVar.CONTACT_GET_CLASS_LIST) {
                        Event contactEvent = new Event(Source.CONTACT_CLASS_UPDATE);
                        EventCenter.dispatch(contactEvent);
                    } else if (classListData.getContextId() == +GlobalVar.TRANSMIT_GET_CLASS_LIST) {
                        Event contactEvent = new Event(Source.TRANSMIT_CLASS_LIST);
                        EventCenter.dispatch(contactEvent);
                    } else if (classListData.getContextId() == +GlobalVar.REFRESH_GET_CLASS_LIST) {
                        // As with schools, refresh reuses CONTACT_CLASS_UPDATE and attaches a
                        // clear-list model only when at least one class arrived.
                        Event contactEvent = new Event(Source.CONTACT_CLASS_UPDATE);
                        if (classListData.getClassListCount() > 0) {
                            ContactCallBackModel contactCallBackModel = new ContactCallBackModel();
                            contactCallBackModel.setNeedClearList(true);
                            contactEvent.setObject(contactCallBackModel);
                        }
                        EventCenter.dispatch(contactEvent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Members are stored regardless of context id. Only three ids dispatch an event, and
            // refresh again reuses the contact event with a clear-list model when the list is
            // non-empty.
            case ProtoIncPB.CMD_NotifyClassMembersData:
                try {
                    PacketEvent pktEvent = (PacketEvent) event;
                    HfProtocol.NotifyClassMembersData userListData = HfProtocol.NotifyClassMembersData.parseFrom(pktEvent.getPacket().getBody());
                    Log.e(TAG, "serverAnchor===" + userListData.getServerAnchor() + "--UserList.size====" + userListData.getUserListCount());
                    if (userListData.getUserListCount() > 0) {
                        mContactUserDao.addUserListByNotify(userListData.getUserListList());
                    }
                    if (userListData.getContextId() == +GlobalVar.CONTACT_GET_USER_LIST) {
                        Event contactEvent = new Event(Source.CONTACT_USER_UPDATE);
                        EventCenter.dispatch(contactEvent);
                    } else if (userListData.getContextId() == +GlobalVar.TRANSMIT_GET_USER_LIST) {
                        Event contactEvent = new Event(Source.TRANSMIT_USER_LIST);
                        EventCenter.dispatch(contactEvent);
                    } else if (userListData.getContextId() == +GlobalVar.REFRESH_GET_USER_LIST) {
                        Event contactEvent = new Event(Source.CONTACT_USER_UPDATE);
                        if (userListData.getUserListCount() > 0) {
                            ContactCallBackModel contactCallBackModel = new ContactCallBackModel();
                            contactCallBackModel.setNeedClearList(true);
                            contactEvent.setObject(contactCallBackModel);
                        }
                        EventCenter.dispatch(contactEvent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Channel data has no per-context branching: the list is stored if non-empty and one
            // event is always dispatched.
            case ProtoIncPB.CMD_NotifyChannelListData:
                try {
                    PacketEvent pktEvent = (PacketEvent) event;
                    HfProtocol.NotifyChannelListData channelListData = HfProtocol.NotifyChannelListData.parseFrom(pktEvent.getPacket().getBody());
                    Log.e(TAG, "serverAnchor===" + channelListData.getServerAnchor() + "--ChannelList.size====" + channelListData.getChannelListCount());
                    if (channelListData.getChannelListCount() > 0) {
                        mContactChannelDao.addChannelListByNotify(channelListData.getChannelListList());
                    }
                    Event contactEvent = new Event(Source.CONTACT_CHANNEL_UPDATE);
                    // The context id itself is attached, so listeners of CONTACT_CHANNEL_UPDATE
                    // must inspect it to tell which request this answers.
                    contactEvent.setObject(channelListData.getContextId());
                    EventCenter.dispatch(contactEvent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

    }

}
