/*
 * Requests system messages from a given time and signals whether the server returned any.
 * getSysMsgListByTime sends a GetSysMessageListByTimeReq for the current user. The singleton
 * listens for CMD_GetSysMessageListRes, which is a different command from the request's. The
 * reply's count alone decides which event is sent; message contents are neither read nor stored
 * here.
 */
package com.evtenor.event.parse;

import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;

/** 获取mo主动推送的消息
 */
public class GetSysMessageByTimeParse implements EventUpdateListener {

    private static GetSysMessageByTimeParse instance;
        private final String TAG = getClass().getSimpleName();

    private GetSysMessageByTimeParse(){
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetSysMessageListRes, this);
    }

    public static GetSysMessageByTimeParse getInstance(){
        if (instance == null) {
            instance = new GetSysMessageByTimeParse();
        }
        return instance;
    }

    @Override
    public void update(Event event) {
        // The cast relies on the constructor registering this listener only for
        // CMD_GetSysMessageListRes, because update does not check the event id.
        PacketEvent dlgEvent = (PacketEvent) event;
        try {
            HfProtocol.GetSysMessageListRes res
                    = HfProtocol.GetSysMessageListRes.parseFrom(dlgEvent
                    .getPacket().getBody());
            Log.e(TAG, "res.getCount()======="+res.getCount());
            // A count of zero yields HAVE_NO_SYS_MESSAGE; any other count, including a negative
            // one, yields GET_SYSMSG_LIST_RETURN.
            if (res.getCount()==0) {
                EventCenter.dispatch(new Event(
                        Source.HAVE_NO_SYS_MESSAGE));
            } else {
                EventCenter.dispatch(new Event(
                        Source.GET_SYSMSG_LIST_RETURN));
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }
    /**
     * All three arguments are copied into the request as given, and the user id always comes from
     * MyUserUtil.
     */
    public void getSysMsgListByTime(long fromTime,int count,int msgType) {
        HfProtocol.GetSysMessageListByTimeReq.Builder builder = HfProtocol.GetSysMessageListByTimeReq.newBuilder();
        builder.setUserId(MyUserUtil.getUserId());
        builder.setFromTime(fromTime);
        builder.setCount(count);
        builder.setMsgType(msgType);

        Packet packet = new Packet(ProtoIncPB.CMD_GetSysMessageListByTimeReq);
        packet.setBody(builder.build().toByteArray());// 这句就是协议,后台对应的协议是GetSysMessageListByTimeReq
        EventCenter.dispatch(new PacketEvent(packet));
    }

}
