/*
 * Asks the server to set or clear a course favourite for the current user and relays the outcome.
 * setFavouriteCourse builds the request from MyUserUtil's user id, the course id and the flag,
 * then dispatches it through EventCenter as a PacketEvent. The singleton registers for the
 * response command in its constructor, so getInstance must run before the reply comes back. update
 * parses the reply and re-dispatches the server's favourite flag as an ACTIVITY_FAVOURITE_RETURN
 * event.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;

/**
 * Set favourite course解析者
 */
public class SetFavouriteCourseParse implements EventUpdateListener {

    private String TAG = getClass().getSimpleName();
    private static SetFavouriteCourseParse instance;

    private SetFavouriteCourseParse(Context ct) {
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_SetFavouriteCourseRes, this);
    }

    /**
     * ct is ignored; the constructor only registers the listener.
     */
    public static SetFavouriteCourseParse getInstance(Context ct) {
        if (instance == null) {
            instance = new SetFavouriteCourseParse(ct);
        }
        return instance;
    }

    @Override
    public void update(Event event) {
        switch (event.getId()) {
            case ProtoIncPB.CMD_SetFavouriteCourseRes:
                // If the body fails to parse, the exception is printed and no event is dispatched,
                // so listeners hear nothing.
                try {
                    byte[] bytes = ((PacketEvent) event).getPacket().getBody();
                    HfProtocol.SetFavouriteCourseRes setFavouriteRes = HfProtocol.SetFavouriteCourseRes.parseFrom(bytes);
                    Log.e(TAG, "res.getFavourite()===" + setFavouriteRes.getFavourite());
                    Event e = new Event(Source.ACTIVITY_FAVOURITE_RETURN);
                    // The event carries the flag from the reply, not the one that was requested.
                    e.setObject(setFavouriteRes.getFavourite());
                    EventCenter.dispatch(e);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    /**
     * 服务器会返回最终结果
     *
     * @param id 课程Id
     */
    public void setFavouriteCourse(int id, boolean favourite) {
        HfProtocol.SetFavouriteCourseReq.Builder builder = HfProtocol.SetFavouriteCourseReq.newBuilder();
        Log.e(TAG, "favourite===" + favourite);
        builder.setUserId(MyUserUtil.getUserId());
        builder.setCourseId(id);
        builder.setFavourite(favourite);
        Packet packet = new Packet(ProtoIncPB.CMD_SetFavouriteCourseReq);
        packet.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }
}
