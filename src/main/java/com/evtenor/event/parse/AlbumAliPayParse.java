/*
 * Sends Alipay payment requests to the server and turns the server's Alipay reply into app events.
 * A request method builds an AliPayReq protobuf, wraps it in a Packet tagged CMD_AliPayReq and
 * dispatches it as a PacketEvent through EventCenter. The singleton registers itself for
 * CMD_AliPayRes, so the reply reaches update. There the reply's context value picks which success
 * event carries the order id and request params. An unmatched context or a return code other than
 * 1 dispatches ALBUM_PAY_FAIL and shows a toast on the UI thread. getInstance must have been
 * called once before a reply arrives, or no listener exists to receive it.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.HFApplication;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.model.AlbumAliPayModel;
import com.evtenor.socket.Packet;
import com.evtenor.utils.GlobalVar;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;

/**
 * Description : 相册 支付宝支付
 */

public class AlbumAliPayParse implements EventUpdateListener {

    /**
     * Created on the first getInstance call; only that construction registers the listener, so
     * replies arriving earlier are not handled here.
     */
    private static AlbumAliPayParse instance;
    private String TAG = getClass().getSimpleName();

    private AlbumAliPayParse(Context context) {

        // Registers for CMD_AliPayRes only; the request methods below rely on this to get their
        // replies back.
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_AliPayRes, this);
    }

    public static AlbumAliPayParse getInstance(Context context) {
        if (instance == null) {
            instance = new AlbumAliPayParse(context);
        }
        return instance;
    }

    @Override
    public void update(Event event) {

        if (event.getId() == ProtoIncPB.CMD_AliPayRes) {
            try {

                // The cast and the protobuf parse can both throw; the catch below only prints the
                // trace, so in that case no success or failure event is dispatched and callers
                // waiting on one get nothing.
                PacketEvent pEvent = (PacketEvent) event;
                final HfProtocol.AliPayRes res = HfProtocol.AliPayRes.parseFrom(pEvent.getPacket().getBody());
                Log.e(TAG, "res.getReturnCode()===" + res.getReturnCode() + "getContext===" + res.getContext() + "res.getOrderID()==" + res.getOrderId()
                        + "res.getRequestParams()==" + res.getRequestParams());
                // Code 1 is success; every other code goes to the failure branch.
                if (res.getReturnCode() == 1) {// 成功

                    // The success model holds only the order id and the request params string
                    // taken from the reply; fee and type fields stay unset.
                    AlbumAliPayModel albumAliPayModel = new AlbumAliPayModel();
                    albumAliPayModel.setOrderId(res.getOrderId());
                    albumAliPayModel.setRequestParams(res.getRequestParams());
                    Event event1 = null;
                    // Only the album context gets its own event; the social, flower, download,
                    // campaign and home class contexts all map to SOCIAL_CLASS_ALI_PAY_RETURN_PAY,
                    // so listeners of that event cannot tell them apart by event id. For example,
                    // a context equal to BUY_FLOWER_ALIPAY yields SOCIAL_CLASS_ALI_PAY_RETURN_PAY.
                    if (res.getContext() == GlobalVar.ALBUM_ALIPAY_FROM_PAY) {// 相册 去支付
                        event1 = new Event(Source.ALBUM_ALI_PAY_RETURN_PAY);
                    } else if (res.getContext() == GlobalVar.SOCIAL_CLASS_ALIPAY) {// 	社交 支付
                        event1 = new Event(Source.SOCIAL_CLASS_ALI_PAY_RETURN_PAY);
                    } else if (res.getContext() == GlobalVar.BUY_FLOWER_ALIPAY) {
                        event1 = new Event(Source.SOCIAL_CLASS_ALI_PAY_RETURN_PAY);
                    } else if (res.getContext() == GlobalVar.DOWNLOAD_PIC_ALIPAY) {// 下载高清原图支付
                        event1 = new Event(Source.SOCIAL_CLASS_ALI_PAY_RETURN_PAY);
                    } else if (res.getContext() == GlobalVar.CAMPAIGN_ALIPAY) {// 活动支付
                        event1 = new Event(Source.SOCIAL_CLASS_ALI_PAY_RETURN_PAY);

                    } else if (res.getContext() == GlobalVar.HOME_CLASS_ALIPAY) {// 家园互动 支付
                        event1 = new Event(Source.SOCIAL_CLASS_ALI_PAY_RETURN_PAY);
                    }
                    // A context matching none of the constants is treated as a failure, and the
                    // early return keeps the null event from being dispatched.
                    if (event1 == null) {
                        HFApplication.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                EventCenter.dispatch(new Event(Source.ALBUM_PAY_FAIL));
                                T.showShort(HFApplication.getContext(), "支付宝支付异常,请重试");
                            }
                        });
                        return;

                    }
                    event1.setObject(albumAliPayModel);
                    // The success event is dispatched on the thread that delivered the reply,
                    // while both failure paths post to the UI thread.
                    EventCenter.dispatch(event1);
                } else {
                    // ALBUM_PAY_FAIL is always dispatched here; a toast appears only for codes 2,
                    // 3 and 4, so any other code, such as 0, fails without a message.
                    HFApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EventCenter.dispatch(new Event(Source.ALBUM_PAY_FAIL));
                            if (res.getReturnCode() == 2) {
                                T.showShort(HFApplication.getContext(), "系统错误");
                            } else if (res.getReturnCode() == 3) {

                                T.showShort(HFApplication.getContext(), "订单已经过期, 请重新提交订单");
                            } else if (res.getReturnCode() == 4) {
                                T.showShort(HFApplication.getContext(), "订单已经支付过了");
                            }

                        }
                    });
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 相册 支付宝支付请求
     *
     * @param albumAliPayModel
     */
    public void alubmAliPayEvent(AlbumAliPayModel albumAliPayModel, int context, String orderSubject) {
        HfProtocol.AliPayReq.Builder builder = HfProtocol.AliPayReq.newBuilder();
        builder.setContext(context);
        builder.setUserID(MyUserUtil.getUserId());
        builder.setOrderId(albumAliPayModel.getOrderId());
        builder.setTotalFee(albumAliPayModel.getTotalFee());
        builder.setFeeType(albumAliPayModel.getFeeType());
        // Trade type is fixed at 103 and the platform at 2 in this variant; socialClassAliPayEvent
        // takes the platform from the caller instead.
        builder.setTradetype(103);
        builder.setPlatformid(2);
        // An empty or null subject gives the default album subject; otherwise the prefix is added,
        // so "活动" becomes "校脸-活动".
        builder.setOrderSubject(TextUtils.isEmpty(orderSubject) ? "校脸-相册服务" : "校脸-" + orderSubject);
        String ip = HFUtil.getIPAddress(HFApplication.getContext());
        // When no IP can be read, the fixed "0.0.0" is sent instead, so the field is never empty.
        ip = TextUtils.isEmpty(ip) ? "0.0.0" : ip;
        Log.e(TAG, "ip============" + ip);
        builder.setBillCreateIp(ip);
        Packet packet = new Packet(ProtoIncPB.CMD_AliPayReq);
        packet.setBody(builder.build().toByteArray());
        // The reply to this packet comes back through update as CMD_AliPayRes.
        EventCenter.dispatch(new PacketEvent(packet));

    }

    /**
     *  支付宝支付请求, 订单标题和平台由调用方指定
     * @param albumAliPayModel
     * @param context
     * @param orderSubject
     * @param platformId
     */


    public void socialClassAliPayEvent(AlbumAliPayModel albumAliPayModel, int context, String orderSubject, int platformId) {
        // Same request as alubmAliPayEvent, except that platformId and orderSubject are sent
        // exactly as given, with no prefix or default subject.
        HfProtocol.AliPayReq.Builder builder = HfProtocol.AliPayReq.newBuilder();
        builder.setContext(context);
        builder.setUserID(MyUserUtil.getUserId());
        builder.setOrderId(albumAliPayModel.getOrderId());
        builder.setTotalFee(albumAliPayModel.getTotalFee());
        builder.setFeeType(albumAliPayModel.getFeeType());
        builder.setTradetype(103);
        builder.setPlatformid(platformId);
        builder.setOrderSubject(orderSubject);
        String ip = HFUtil.getIPAddress(HFApplication.getContext());
        ip = TextUtils.isEmpty(ip) ? "0.0.0" : ip;
        Log.e(TAG, "ip============" + ip);
        builder.setBillCreateIp(ip);
        Packet packet = new Packet(ProtoIncPB.CMD_AliPayReq);
        packet.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));


    }
}
