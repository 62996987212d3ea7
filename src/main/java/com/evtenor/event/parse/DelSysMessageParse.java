/*
 * Deletes system messages on the server and reports the result. delSysMessage sends the request
 * packet, and the singleton, subscribed to the delete response, either dispatches a DEL_SYS_MSG
 * event with the deleted message id or shows a retry toast.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.HFApplication;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.sp.SharedPrefConstant;

public class DelSysMessageParse implements EventUpdateListener, SharedPrefConstant {
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Context kept from the first getInstance call and used to show the failure toast.
     */
    private Context mContext;
    private static DelSysMessageParse instance;

    /**
     * Subscribes to the delete response once, when the singleton is first created.
     */
    private DelSysMessageParse(Context context) {
        this.mContext = context;
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_DeleteSysMessageRes, this);
    }

    public static DelSysMessageParse getInstance(Context context) {
        if (instance == null) {
            instance = new DelSysMessageParse(context);
        }
        return instance;
    }


    @Override
    public void update(Event event) {
        switch (event.getId()) {
            case ProtoIncPB.CMD_DeleteSysMessageRes:
                parseGetUserDetailRes(event);
                break;

            default:
                break;
        }
    }

    private void parseGetUserDetailRes(Event rEvent) {
        try {
            HfProtocol.DeleteSysMessageRes res = HfProtocol.DeleteSysMessageRes.parseFrom(((PacketEvent) rEvent).getPacket().getBody());
            Log.e(TAG,"getMsgId==="+res.getMsgId()+"getResult==="+res.getResult());
            // Here success is result 1, not 0; any other value shows the retry toast on the UI
            // thread.
            if(res.getResult()==1){
                Event sysEvent = new Event(Source.DEL_SYS_MSG);
                // The message id from the response is attached so listeners can drop that message.
                sysEvent.setObject(res.getMsgId());
                EventCenter.dispatch(sysEvent);
            }else{
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        T.showShort(mContext, "删除失败,请重试");
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends the sender id and message id for the current user; the reply arrives in update.
     */
    public void delSysMessage(int fromId,int msgId) {
        HfProtocol.DeleteSysMessageReq.Builder request = HfProtocol.DeleteSysMessageReq.newBuilder();
        Log.e(TAG,"fromId===="+fromId+"msgId===="+msgId);
        request.setUserId(MyUserUtil.getUserId());
        request.setFromId(fromId);
        request.setMsgId(msgId);
        Packet packet = new Packet(ProtoIncPB.CMD_DeleteSysMessageReq);
        packet.setBody(request.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }
}
