package com.evtenor.event.parse;

import android.text.TextUtils;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evtenor.HFApplication;
import com.evtenor.dao.ChannelUpdateDao;
import com.evtenor.dao.ChatManager;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.model.AudienceType;
import com.evtenor.dao.model.ChannelUpdateModel;
import com.evtenor.dao.model.ChatModel;
import com.evtenor.dao.model.MsgItem;
import com.evtenor.dao.model.MsgState;
import com.evtenor.dao.model.MsgType;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.socket.Packet;
import com.evtenor.utils.HfFileStorage;
import com.evtenor.utils.HfMessageUtil;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.res.ResUrlType;

import java.io.File;

import org.json.JSONObject;

/**
 * Handles channel update responses (event 540). It stores each entry, adds to the unread count,
 * and turns the entry into a chat message item that is saved and shown.
 */
public class GetChannelUpdateParse implements EventUpdateListener {

    private final String TAG = getClass().getSimpleName();

    private static GetChannelUpdateParse instance;

    private static ChannelUpdateDao mDao;

    private final static String CMD = "cmd";
    private final static String PIC_RES = "pic_res";
    private final static String RES_ID = "resId";
    private final static String VOICE_LENGTH = "voiceLength";
    private final static String RES = "res";
    private final static String TITLE = "title";
    private final static String URI = "uri";
    private final static String ANNOUNCER = "announcer";
    private final static String AUTHOR = "author";
    private final static String CONTENT = "content";
    private final static String ANNOUNCER_TITLE = "announcer_title";
    /**
     * Same key as PIC_RES, so case 5 reads its icon from "pic_res".
     */
    private final static String ICON_URI = "pic_res";
    private final static String COURSE_URL = "course_url";
    private final static String COURSE_RANKING = "course_ranking";
    private final static String COURSE_NAME = "course_name";
    private final static String COURSE_TAGS = "course_tags";
    private final static String COURSE_ID = "course_id";
    private final static String AUDIO_RES = "audio_res";
    private final static String PRICE = "price";

    /**
     * Registers for event 540. getInstance makes sure this runs once.
     */
    private GetChannelUpdateParse() {
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetChannelUpdatedRes, this);
        mDao = DaoFactory.getmChannelUpdateDao(HFApplication.getContext());
    }

    public static GetChannelUpdateParse getInstance() {
        if (instance == null) {
            instance = new GetChannelUpdateParse();
        }
        return instance;
    }

    @Override
    public void update(Event event) {
        final PacketEvent packetEvent = (PacketEvent) event;
        HfProtocol.GetChannelUpdatedRes getChannelUpdatedRes;
        try {
            getChannelUpdatedRes = HfProtocol.GetChannelUpdatedRes.parseFrom(packetEvent.getPacket().getBody());
            if (getChannelUpdatedRes == null) return;
            if (getChannelUpdatedRes.getDataCount() != 0) {
                for (HfProtocol.GetChannelUpdatedRes.ChannelData data : getChannelUpdatedRes.getDataList()) {
                    Log.e(TAG, "收到的消息频道消息fromId.." + data.getChannelId() + "toId" + data.getToUserId() + "发送内容" + data.getMsgContent() + "时间" + data.getMsgTime() + "头像"
                            + data.getChannelIcon() + "消息类型" + data.getMsgType() + "频道名称" + data.getChannelName() + "msgId===" + data.getMsgId());
                    ChannelUpdateModel model = new ChannelUpdateModel();
                    // Every entry takes the anchor of the whole response, not one of its own.
                    model.setAnchor(getChannelUpdatedRes.getAnchor());
                    model.setChannelId(data.getChannelId());
                    model.setChannelIcon(data.getChannelIcon());
                    model.setChannelName(data.getChannelName());
                    model.setChannelType(data.getChannelType());
                    model.setToUserId(data.getToUserId());

                    // Unread counts add up across responses. A stored 3 plus 2 in this response
                    // gives 5. A channel not yet stored takes the response value as is.
                    if (mDao.isInChannelIdTable(data.getChannelId())) {
                        model.setNewCount(mDao.getChannelUpdate(data.getChannelId()).getNewCount() + data.getNewcount());
                    } else {
                        model.setNewCount(data.getNewcount());
                    }
                    model.setMsgId(data.getMsgId());
                    model.setMsgContent(data.getMsgContent());
                    model.setMsgTime(data.getMsgTime());
                    model.setMsgType(data.getMsgType());
                    mDao.updateAndAddChannelUpdate(model);
                    MsgItem msgItem = parserNotifyChannelMessage(model);
                    // Messages are de-duplicated by packet id plus audience type. Only an unseen
                    // one is saved and notified. The unread count was already added above, so a
                    // repeated entry still raises the stored count.
                    boolean isExist = ChatManager.getInstance(HFApplication.getContext()).getChatDao().chatPacketId(msgItem.getPacketID(), msgItem.getAudienceType().value());
                    Log.e("packetid", "Channelpacketid。。。。。。。。。。。。。 " + isExist);
                    if (!isExist) {
                        // Name fallback: the channel name, then the contact name for the channel
                        // id, then channel info.
                        if (TextUtils.isEmpty(msgItem.getName())) {
                            String contactUserName = ChatManager.getInstance(HFApplication.getContext()).getContactDao().getContactUserModelByUserId(data.getChannelId()).getUserName();
                            if (!TextUtils.isEmpty(contactUserName)) {
                                msgItem.setName(contactUserName);
                            } else {
                                HfMessageUtil.getFromChannelInfo(msgItem);
                            }
                        }
                        HfMessageUtil.saveAndNotifyUIChanged(msgItem);
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends request 539 for updates after the given anchor. The reply arrives as event 540.
     */
    public void getChannelUpdate(int anchor) {
        HfProtocol.GetChannelUpdatedReq.Builder builder = HfProtocol.GetChannelUpdatedReq.newBuilder();
        builder.setUserId(MyUserUtil.getUserId());
        builder.setAnchor(anchor);
        Packet packet = new Packet(ProtoIncPB.CMD_GetChannelUpdatedReq);
        packet.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }


    /**
     * Builds a message item from a stored channel update. JSON messages are split by "cmd" into
     * the item's generic fields; other types keep the raw text. Any exception (bad JSON, missing
     * key, non-numeric id) is caught and the item is returned as filled so far. The common fields
     * below are then left unset.
     */
    public static MsgItem parserNotifyChannelMessage(ChannelUpdateModel data) {
        MsgItem item = new MsgItem();
        item.setMsgType(MsgType.getType(data.getMsgType()));
        try {
            if (MsgType.getType(data.getMsgType()) == MsgType.JSON) {
                JSONObject object = new JSONObject(data.getMsgContent());
                // An unknown cmd leaves the content unset but still gets the common fields.
                int cmd = object.getInt(CMD);
                switch (cmd) {
                    case 1:
                        // Voice: the content holds the resource id as text and the first property
                        // holds its length. downRes parses the content back to an int.
                        int resId = object.getInt(RES_ID);
                        int voiceLength = object.getInt(VOICE_LENGTH);
                        item.setContent(String.valueOf(resId));
                        item.setPropertyFirst(String.valueOf(voiceLength));
                        item.setCmd(1);
                        downRes(item, false);
                        break;
                    case 2:
                        String res = object.getString(RES);
                        String title = object.getString(TITLE);
                        String uri = object.getString(URI);
                        item.setContent(res);
                        item.setPropertyFirst(title);
                        item.setLocalUrl(uri);
                        item.setCmd(2);
                        break;
                    case 3:
                        String ptitle = object.getString("title");
                        String pcontent = object.getString("content");
                        item.setPropertyFirst(ptitle);
                        item.setContent(pcontent);
                        item.setCmd(3);
                        break;
                    case 4:
                        // Audio item: the content holds the picture resource, the local url holds
                        // the audio resource, and the audio content holds the text body.
                        String ANNOUNCERInfo = object.getString(AUDIO_RES);
                        String announcer = object.getString(ANNOUNCER);
                        String author = object.getString(AUTHOR);
                        String content = object.getString(CONTENT);
                        String ICON_URIInfo = object.getString(PIC_RES);
                        String titleInfo = object.getString(TITLE);
                        item.setCmd(4);
                        item.setContent(ICON_URIInfo);
                        item.setAnnouncer(announcer);
                        item.setAuthor(author);
                        item.setPropertyFirst(titleInfo);
                        item.setLocalUrl(ANNOUNCERInfo);
                        item.setAudioContent(content);
                        break;
                    case 5:
                        // Course fields are packed into generic slots. Icon goes to content, name
                        // to the first property, tags to audio content, ranking to author, and
                        // announcer title to local url.
                        String COURSE_IDInfo = object.getString(COURSE_ID);
                        String COURSE_NAMEInfo = object.getString(COURSE_NAME);
                        String COURSE_TAGSInfo = object.getString(COURSE_TAGS);
                        String COURSE_RANKINGInfo = object.getString(COURSE_RANKING);
                        String ICON_URIInfoTwo = object.getString(ICON_URI);
                        String ANNOUNCERInfoTwo = object.getString(ANNOUNCER);
                        String ANNOUNCER_TITLEInfo = object.getString(ANNOUNCER_TITLE);
                        String PRICEInfo = object.getString(PRICE);
                        String COURSE_URLInfo = object.getString(COURSE_URL);
                        item.setCmd(5);
                        item.setAnnouncer(ANNOUNCERInfoTwo);
                        item.setContent(ICON_URIInfoTwo);
                        item.setPropertyFirst(COURSE_NAMEInfo);
                        item.setAudioContent(COURSE_TAGSInfo);
                        item.setAuthor(COURSE_RANKINGInfo);
                        item.setLocalUrl(ANNOUNCER_TITLEInfo);
                        item.setCourseId(COURSE_IDInfo);
                        item.setPrice(PRICEInfo);
                        item.setCourseUrl(COURSE_URLInfo);
                        break;
                }

            } else {
                item.setContent(data.getMsgContent());
            }
            item.setName(data.getChannelName());
            item.setAudienceId(String.valueOf(data.getChannelId()));
            item.setPacketID(data.getMsgId());
            item.setFromId(data.getChannelId());
            item.setToId(String.valueOf(data.getToUserId()));
            // Server time is in seconds and is turned into milliseconds, so 1500 becomes 1500000.
            // The long literal keeps the product in long arithmetic.
            item.setMsgTime(data.getMsgTime() * 1000L);
            item.setRead(false);
            item.setMsgState(MsgState.SUCCESS);
            item.setAudienceType(AudienceType.AUDIENCE_AD);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Downloads the resource whose numeric id is in the content. A non-numeric content throws
     * NumberFormatException here. Types other than IMAGE and JSON leave the resource type null.
     */
    private static void downRes(final MsgItem item, final boolean moveTop) {
        ResUrlType resName = null;
        switch (item.getMsgType()) {
            case IMAGE:
                resName = ResUrlType.CHAT_PIC_GET;
                break;
            case JSON:
                //获取语音
                resName = ResUrlType.CHAT_VOC_GET;
                break;
        }
        int resType = Integer.parseInt(item.getContent());
        HfFileStorage.downLoadRes(resName, resType, new HfFileStorage.downStatusListener() {
            @Override
            public void onSuccess(File file) {
                item.setLocalUrl(file.getPath());
                item.setMsgState(MsgState.SUCCESS);
                ChatModel cModel = new ChatModel();
                cModel.setId(item.getContextId());
                cModel.setLocalPath(file.getPath());
                cModel.setPropertyFirst(item.getPropertyFirst());
                item.setMoveTop(moveTop);
                ChatManager.getInstance(HFApplication.getContext()).getChatDao().updateVoiceInfo(cModel);
                Event event = new Event(Source.MSG_RECEIVE_NOTIFY);
                event.setObject(item);
                EventCenter.dispatch(event);
            }

            @Override
            public void onFailure(Exception error, String msg) {

            }
        }, 0, 0);
    }
}
