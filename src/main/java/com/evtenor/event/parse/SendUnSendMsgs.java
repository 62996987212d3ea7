/*
 * Resends chat messages that the chat store reports as unsent, and records the server's answer for
 * each. sendUnSenderMsgs reads the unsent list from ChatManager and, on the UI thread, hands each
 * message to sendMsg. Text goes out directly. Image and JSON messages first upload their local
 * file, then replace the content with what the server returned before sending. The single instance
 * registers for the three send-result commands when it is built, so getInstance must have run
 * before results arrive. update parses each result packet, and updateChatDao writes SUCCESS or
 * FAIL with the server time into the store.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.HFApplication;
import com.evtenor.dao.ChatManager;
import com.evtenor.dao.model.ChatModel;
import com.evtenor.dao.model.MsgItem;
import com.evtenor.dao.model.MsgState;
import com.evtenor.dao.model.MsgType;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.HfFileStorage;
import com.evtenor.utils.HfMessageUtil;
import com.evtenor.utils.res.ResUrlType;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class SendUnSendMsgs implements EventUpdateListener {
    /**
     * Created lazily by getInstance, so the Context given on the first call is the only one ever
     * used.
     */
    private static SendUnSendMsgs instance;

    private String TAG = getClass().getSimpleName();

    private ChatManager mChatManager;

    /**
     * The constructor is private and only reached through getInstance's null check, so the three
     * listeners are registered once per instance.
     */
    private SendUnSendMsgs(Context ct) {
        mChatManager = ChatManager.getInstance(ct);

        //没发送成功的消息再次发送后 接收发送结果
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_SendChatMessageRes, this);
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_SendGroupMessageRes, this);
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_MulticastMessageRes, this);
    }

    public static SendUnSendMsgs getInstance(Context ct) {
        if (instance == null) {
            instance = new SendUnSendMsgs(ct);
        }
        return instance;
    }

    /**
     * The list is read on the calling thread, and sending is posted to the UI thread with the
     * captured final list. Messages go out in list order, and an empty list sends nothing. The
     * outcome is not returned here; it arrives later through update.
     */
    public void sendUnSenderMsgs() {
        final List<MsgItem> listMsgItem = mChatManager.getUnSendMsg();
        HFApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (MsgItem msg : listMsgItem) {
                    Log.e(TAG, "重新发送" + msg.getContextId() + "fromId==" + msg.getFromId() + "toId==" + msg.getToId() + "发送的内容==" + msg.getContent());
                    sendMsg(msg);
                }
            }
        });
    }

    /**
     * Types other than TEXT, IMAGE and JSON fall to default and are skipped. Both upload branches
     * read the file path from getVoiceLocalUrl and send its extension as r_format.
     */
    private void sendMsg(final MsgItem msg) {
        final MsgType chatType = msg.getMsgType();
        AjaxParams params;
        switch (chatType) {
            case TEXT:
                //文本消息直接发送即可
                mChatManager.sendMsg(msg);
                break;

            // If putting the File into the params throws FileNotFoundException, the catch only
            // prints it, so the message is neither sent nor updated here.
            case IMAGE:
                try {
                    params = new AjaxParams();
                    params.put("content_id", String.valueOf(msg.getContextId()));
                    params.put("r_format", HFUtil.getExtensionName(msg.getVoiceLocalUrl()));
                    params.put("fils[]", new File(msg.getVoiceLocalUrl()));
                    // onFailed is empty, so a failed upload leaves the message and its stored
                    // state untouched.
                    HfFileStorage.upLoadFile(ResUrlType.CHAT_PIC_PUT, params, new HfFileStorage.UploadStatusListener() {
                        @Override
                        public void onCompleted(String json) {
                            //图片上传成功 将地址替换成服务器返回的地址
                            ChatModel chatModel = HfMessageUtil.parseResJson(json);
                            // The content must be replaced before sendMsg, because sendMsg
                            // transmits whatever content the item holds at that moment.
                            msg.setContent(chatModel.getMsgContent());
                            mChatManager.sendMsg(msg);
                            mChatManager.updateChatDaoUrl(chatModel);
                        }

                        @Override
                        public void onFailed(String strMsg) {

                        }
                    });
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            // Voice uploads go to CHAT_VOC_PUT. Unlike images, the item actually sent is the
            // JSON-wrapped copy built after the content swap.
            case JSON:
                try {
                    params = new AjaxParams();
                    params.put("content_id", String.valueOf(msg.getContextId()));
                    params.put("r_format", HFUtil.getExtensionName(msg.getVoiceLocalUrl()));
                    params.put("fils[]", new File(msg.getVoiceLocalUrl()));
                    HfFileStorage.upLoadFile(ResUrlType.CHAT_VOC_PUT, params, new HfFileStorage.UploadStatusListener() {
                        @Override
                        public void onCompleted(String json) {
                            ChatModel chatModel = HfMessageUtil.parseResJson(json);
                            msg.setContent(chatModel.getMsgContent());
                            // msgCmdContentToJson is given msg after setContent, so the wrapped
                            // content already holds the server's value.
                            MsgItem msgSend = HfMessageUtil.msgCmdContentToJson(msg);
                            Log.e(TAG, msgSend.getContent() + "语音");
                            mChatManager.sendMsg(msgSend);
                            mChatManager.updateChatDaoUrl(chatModel);
                        }

                        @Override
                        public void onFailed(String strMsg) {

                        }
                    });
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void update(Event event) {
        try {
            switch (event.getId()) {
                case ProtoIncPB.CMD_SendChatMessageRes:
                    byte[] sendChatMsg = ((PacketEvent) event).getPacket().getBody();
                    HfProtocol.SendChatMessageRes unSendChatMessageRes = HfProtocol.SendChatMessageRes.parseFrom(sendChatMsg);
                    Log.e(TAG, "未发消息再次发送结果.," + event.getId() + "CMD_SendChatMessageRes....." + unSendChatMessageRes.getMsgId() + "contextId.." + unSendChatMessageRes.getContextId() + "状态：" + unSendChatMessageRes.getResult());
                    // Server time is multiplied by 1000L to turn seconds into milliseconds in long
                    // arithmetic; for example, 1500 becomes 1500000. Every call in this class
                    // passes false for isMixChat.
                    updateChatDao(unSendChatMessageRes.getResult(), unSendChatMessageRes.getContextId(), unSendChatMessageRes.getMsgId(), unSendChatMessageRes.getMsgTime() * 1000L, false);
                    break;
                case ProtoIncPB.CMD_SendGroupMessageRes:
                    byte[] socketGroupMsg = ((PacketEvent) event).getPacket().getBody();
                    // Group results are decoded with the same SendChatMessageRes type as
                    // one-to-one chat results.
                    HfProtocol.SendChatMessageRes groupChatMessageRes = HfProtocol.SendChatMessageRes.parseFrom(socketGroupMsg);
                    Log.e(TAG, event.getId() + "CMD_SendGroupMessageRes" + groupChatMessageRes.getMsgId());
                    updateChatDao(groupChatMessageRes.getResult(), groupChatMessageRes.getContextId(), groupChatMessageRes.getMsgId(), groupChatMessageRes.getMsgTime() * 1000L, false);
                    break;
                case ProtoIncPB.CMD_MulticastMessageRes:
                    byte[] multicastMessage = ((PacketEvent) event).getPacket().getBody();
                    HfProtocol.MulticastMessageRes multicastMessageRes = HfProtocol.MulticastMessageRes.parseFrom(multicastMessage);
                    List<HfProtocol.MulticastMessageRes.ResultItem> resListList = multicastMessageRes.getResListList();
                    // When the multicast reply has items, the message under the reply's own
                    // contextId is first marked as successful with msgId -1. Each item is then
                    // updated with its own result and ids. An empty list updates nothing.
                    if (resListList != null && resListList.size() > 0) {
                        //不能这样更新多人的消息的状态.
                        updateChatDao(true, multicastMessageRes.getContextId(), -1, multicastMessageRes.getMsgTime() * 1000L, false);
                    }
                    for (HfProtocol.MulticastMessageRes.ResultItem resultItem : resListList) {
                        Log.e(TAG, resultItem.getContextId() + "..用户Id" + resultItem.getMsgId());
                        updateChatDao(resultItem.getResult(), resultItem.getContextId(), resultItem.getMsgId(), multicastMessageRes.getMsgTime() * 1000L, false);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更改发送消息后的状态.isMixChat是混合消息
     */
    private void updateChatDao(boolean result, int contextId, int MsgId, long msgTime, boolean isMixChat) {
        // true maps to SUCCESS and false to FAIL, and the store receives the state's value()
        // rather than the enum.
        MsgState msgState = result ? MsgState.SUCCESS : MsgState.FAIL;
        // The mix branch does not use MsgId and always marks the message with false and an empty
        // id.
        if (isMixChat) {
            //混合聊天是多人，所以没有单聊或者群聊的id；传递“”
            mChatManager.updateChatMixDao(contextId, msgState.value(), msgTime, false, "");
        } else {
            mChatManager.updateChatDao(contextId, MsgId, msgState.value(), msgTime, false);
        }
    }


}
