/*
 * Fetches a page of the current user's tip log and forwards the reply. tipGetLog packs the user id
 * with filter, page size, log id and client anchor, and dispatches the request as a PacketEvent
 * through EventCenter. The singleton, registered for the response command in its constructor,
 * parses the reply in update. It dispatches TIP_LOG_LIST_RETURN when the log has entries and
 * TIP_LOG_LIST_NODATA when it is empty.
 */
package com.evtenor.event.parse;

import android.content.Context;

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
 * Tip get log解析
 */
//CMD_TipGetLogRes
public class TipGetLogParse implements EventUpdateListener {

    private String TAG = getClass().getSimpleName();
    private static TipGetLogParse instance;

    private TipGetLogParse(Context ct) {
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_TipGetLogRes, this);
    }

    public static TipGetLogParse getInstance(Context ct) {
        if (instance == null) {
            instance = new TipGetLogParse(ct);
        }
        return instance;
    }

    @Override
    public void update(Event event) {
        switch (event.getId()) {
            case ProtoIncPB.CMD_TipGetLogRes:
                try {
                    byte[] bytes = ((PacketEvent) event).getPacket().getBody();
                    HfProtocol.TipGetLogRes res = HfProtocol.TipGetLogRes.parseFrom(bytes);
                    // Both events carry the whole parsed response, so the no-data listener still
                    // gets any other fields. Only an exception, which is printed, dispatches
                    // nothing.
                    if (res.getLogListCount() > 0) {
                        Event e = new Event(Source.TIP_LOG_LIST_RETURN);
                        e.setObject(res);
                        EventCenter.dispatch(e);
                    } else {
                        Event e = new Event(Source.TIP_LOG_LIST_NODATA);
                        e.setObject(res);
                        EventCenter.dispatch(e);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * All four paging arguments are forwarded as given; callers choose logId and clientAnchor to
     * position the next page.
     */
    public void tipGetLog(int filter, int pageSize, int logId, int clientAnchor) {
        HfProtocol.TipGetLogReq.Builder builder = HfProtocol.TipGetLogReq.newBuilder();
        builder.setUserId(MyUserUtil.getUserId());
        builder.setFilter(filter);
        builder.setPageSize(pageSize);
        builder.setLogId(logId);
        builder.setClientAnchor(clientAnchor);
        Packet packet = new Packet(ProtoIncPB.CMD_TipGetLogReq);
        packet.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }


}
