/*
 * Asks the server for the summary with id 1 for the current user, and reports its count when it
 * has something new. getSummary sends a GetSummaryReq with a single summary entry. The singleton
 * registers for CMD_GetSummaryRes at construction and parses the reply in parseGetSummaryRes. Only
 * the first summary in the reply is read, and an event is dispatched only when its hasnew flag is
 * set.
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
import com.evtenor.utils.sp.SharedPrefConstant;

/** 获取app订阅的公共空间的总信息
 */
public class GetSummaryParse implements EventUpdateListener,SharedPrefConstant{
    private Context mContext;
    private final String TAG = getClass().getSimpleName();
    private static GetSummaryParse instance;
    private GetSummaryParse(Context mContext){
        this.mContext=mContext;
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetSummaryRes,this);
    }
    public static GetSummaryParse getInstance(Context mContext){
        if (instance == null) {
            instance = new GetSummaryParse(mContext);
        }
        return instance;
    }
    @Override
    public void update(Event event) {
    if (event.getId() == ProtoIncPB.CMD_GetSummaryRes) {
            parseGetSummaryRes(event);
        }
    }

    private void parseGetSummaryRes( Event event ) {
    try {
        HfProtocol.GetSummaryRes res
                = HfProtocol.GetSummaryRes.parseFrom(((PacketEvent) event).getPacket().getBody());
        // An empty summary list makes get(0) throw here; the catch below absorbs it and nothing is
        // dispatched.
        Log.e(TAG,"Hasnew==="+res.getSummarysList().get(0).getHasnew()+"count==="+res.getSummarysList().get(0).getCount());
        if(res.getSummarysList().get(0).getHasnew()){
            Event event2 = new Event(Source.GET_SUMMARY_RUTURN);
            // Listeners receive the count of the first summary as the event object.
            event2.setObject(res.getSummarysList().get(0).getCount());
            EventCenter.dispatch(event2);
        }
    }catch (Exception e){
        e.printStackTrace();
    }
    }
    public void getSummary(int anchor){
        HfProtocol.GetSummaryReq.Builder builder=HfProtocol.GetSummaryReq.newBuilder();
        Log.e(TAG,"anchor===="+anchor);
        builder.setUserId(MyUserUtil.getUserId());
        // addSummarysBuilder already appends an entry; setSummarys(0, ...) then replaces index 0
        // with the same builder's contents, so the request still holds exactly one summary.
        HfProtocol.GetSummaryReq.Summary.Builder repeatedSummaryBuilder=builder.addSummarysBuilder();
        repeatedSummaryBuilder.setAnchor(anchor);
        repeatedSummaryBuilder.setSummaryid(1);
        builder.setSummarys(0,repeatedSummaryBuilder);

        Packet packet = new Packet(ProtoIncPB.CMD_GetSummaryReq);
        packet.setBody(builder.build().toByteArray());// 这句就是协议,后台对应的协议是GetSummaryReq
        EventCenter.dispatch(new PacketEvent(packet));
    }
}
