/*
 * Sends WeChat Pay requests to the server and turns the server's WxPayRes reply into app events. A
 * request method fills a WxPayReq protobuf, wraps it in a CMD_WxPayReq Packet and dispatches it as
 * a PacketEvent. The singleton, registered for CMD_WxPayRes, receives the reply in update. On
 * return code 1, update copies the prepay, package, partner, nonce, timestamp, sign and app id
 * fields into an AlbumWxPayModel and picks the success event from the reply's context value. An
 * unknown context or a failing code dispatches ALBUM_PAY_FAIL with a toast on the UI thread.
 * getInstance must run before any reply arrives.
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
import com.evtenor.model.AlbumWxPayModel;
import com.evtenor.socket.Packet;
import com.evtenor.utils.GlobalVar;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;

/**
 * Description : 微信支付相关事件解析
 */

public class AlbumWxPayParse implements EventUpdateListener {

    /**
     * Created lazily by getInstance; the private constructor is the only place the CMD_WxPayRes
     * listener is registered.
     */
    private static AlbumWxPayParse instance;
    private String TAG = getClass().getSimpleName();

    private AlbumWxPayParse(Context context) {

        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_WxPayRes, this);
    }

    public static AlbumWxPayParse getInstance(Context context) {
        if (instance == null) {
            instance = new AlbumWxPayParse(context);
        }
        return instance;
    }

    @Override
    public void update(Event event) {

        if (event.getId() == ProtoIncPB.CMD_WxPayRes) {
            try {

                // A cast or parse failure is caught below and only printed, so no event at all is
                // dispatched for such a reply.
                PacketEvent pEvent = (PacketEvent) event;
                final HfProtocol.WxPayRes res = HfProtocol.WxPayRes.parseFrom(pEvent.getPacket().getBody());

                Log.e(TAG, "res.getReturnCode()===" + res.getReturnCode() + "getContext===" + res.getContext() + "res.getOrderID()==" + res.getOrderID()
                        + "res.getPrepayID()==" + res.getPrepayID() + "res.getPackage()==" + res.getPackage()
                        + "res.getPartnerId()==" + res.getPartnerId() + "res.getNonceStr()==" + res.getNonceStr()
                        + "res.getTimeStamp()==" + res.getTimeStamp() + "res.getSign()==" + res.getSign()
                        + "res.getAppID()==" + res.getAppID());

                // Code 1 means success; codes 2, 3 and 4 get specific toasts in the else branch.
                if (res.getReturnCode() == 1) {

                    // Every field a client needs to start the WeChat payment is copied from the
                    // reply, so a listener of the success event needs nothing else from the
                    // server.
                    AlbumWxPayModel wxPayModel = new AlbumWxPayModel();
                    wxPayModel.setOrderId(res.getOrderID());
                    wxPayModel.setPrepayID(res.getPrepayID());
                    wxPayModel.setPackageStr(res.getPackage());
                    wxPayModel.setPartnerId(res.getPartnerId());
                    wxPayModel.setNonceStr(res.getNonceStr());
                    wxPayModel.setTimeStamp(res.getTimeStamp());
                    wxPayModel.setSign(res.getSign());
                    wxPayModel.setAppId(res.getAppID());
                    Event event1 = null;
                    // Three album contexts each get their own event, so the upload screen, the all
                    // list and the unpaid list can react separately. The social, flower, download,
                    // campaign and home class contexts all share SOCIAL_CLASS_WX_PAY_RETURN_PAY.
                    if (res.getContext() == GlobalVar.ALBUM_WXPAY_FROM_PAY) {// 上传界面中点击去支付 的 相册微信支付
                        event1 = new Event(Source.ALBUM_WX_PAY_RETURN_PAY);
                    } else if (res.getContext() == GlobalVar.ALBUM_WXPAY_FROM_ALL) {// 相册页面ALL的的 相册微信支付
                        event1 = new Event(Source.ALBUM_WX_PAY_RETURN_ALL);
                    } else if (res.getContext() == GlobalVar.ALBUM_WXPAY_FROM_UNPAID) {// 相册页面未支付的 的 相册微信支付
                        event1 = new Event(Source.ALBUM_WX_PAY_RETURN_UNPAID);
                    } else if (res.getContext() == GlobalVar.SOCIAL_CLASS_WXPAY) {// 	社交 支付
                        event1 = new Event(Source.SOCIAL_CLASS_WX_PAY_RETURN_PAY);
                    } else if (res.getContext() == GlobalVar.BUY_FLOWER_WXPAY) {
                        event1 = new Event(Source.SOCIAL_CLASS_WX_PAY_RETURN_PAY);
                    } else if (res.getContext() == GlobalVar.DOWNLOAD_PIC_WXPAY) {// 下载高清原图的微信支付
                        event1 = new Event(Source.SOCIAL_CLASS_WX_PAY_RETURN_PAY);
                    } else if (res.getContext() == GlobalVar.CAMPAIGN_WXPAY) {// 活动支付
                        event1 = new Event(Source.SOCIAL_CLASS_WX_PAY_RETURN_PAY);
                    } else if (res.getContext() == GlobalVar.HOME_CLASS_WXPAY) {// 家园互动 支付
                        event1 = new Event(Source.SOCIAL_CLASS_WX_PAY_RETURN_PAY);
                    }
                    // No matching context counts as a failure; the return keeps a null event from
                    // being given the model or dispatched.
                    if (event1 == null) {
                        HFApplication.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                EventCenter.dispatch(new Event(Source.ALBUM_PAY_FAIL));
                                T.showShort(HFApplication.getContext(), "微信支付异常,请重试");
                            }
                        });
                        return;

                    }
                    event1.setObject(wxPayModel);
                    // Dispatched on the delivering thread, not posted to the UI thread as the
                    // failure events are.
                    EventCenter.dispatch(event1);
                } else {
                    HFApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The failure event is sent for every non-1 code; codes outside 2 to 4
                            // show no toast.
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
     * 相册 微信支付请求
     *
     * @param albumWxPayModel
     */
    public void alubmWxPayEvent(AlbumWxPayModel albumWxPayModel, int context, String orderSubject) {
        HfProtocol.WxPayReq.Builder builder = HfProtocol.WxPayReq.newBuilder();
        builder.setContext(context);
        builder.setUserID(MyUserUtil.getUserId());
        builder.setOrderID(albumWxPayModel.getOrderId());
        builder.setTotalFee(albumWxPayModel.getTotalFee());
        builder.setFeeType(albumWxPayModel.getFeeType());
        // Trade type 103 and platform 2 are fixed here; the social variant takes the platform as
        // an argument.
        builder.setTradetype(103);
        builder.setPlatformid(2);
        // An empty subject falls back to the album default; otherwise "校脸-" is prepended, for
        // example "相册" becomes "校脸-相册".
        builder.setOrderSubject(TextUtils.isEmpty(orderSubject) ? "校脸-相册服务" : "校脸-" + orderSubject);
        String ip = HFUtil.getIPAddress(HFApplication.getContext());
        // Substitutes "0.0.0" when no address is available, so the request always carries a
        // bill-create IP.
        ip = TextUtils.isEmpty(ip) ? "0.0.0" : ip;
        Log.e(TAG, "ip============" + ip);
        builder.setBillCreateIp(ip);
        Packet packet = new Packet(ProtoIncPB.CMD_WxPayReq);
        packet.setBody(builder.build().toByteArray());

        // The answer returns as CMD_WxPayRes and is handled by update above.
        EventCenter.dispatch(new PacketEvent(packet));
    }


    /**
     * 微信支付请求, 订单标题和平台由调用方指定
     *
     * @param albumWxPayModel
     * @param context
     * @param orderSubject
     * @param platformId
     */
    public void socialClassWxPayEvent(AlbumWxPayModel albumWxPayModel, int context, String orderSubject, int platformId) {
        Log.e(TAG, "platformId===" + platformId);
        // Unlike alubmWxPayEvent, the subject is passed through unchanged, so an empty
        // orderSubject is sent empty, and the platform comes from platformId.
        HfProtocol.WxPayReq.Builder builder = HfProtocol.WxPayReq.newBuilder();
        builder.setContext(context);
        builder.setUserID(MyUserUtil.getUserId());
        builder.setOrderID(albumWxPayModel.getOrderId());
        builder.setTotalFee(albumWxPayModel.getTotalFee());
        builder.setFeeType(albumWxPayModel.getFeeType());
        builder.setTradetype(103);
        builder.setPlatformid(platformId);
        builder.setOrderSubject(orderSubject);
        String ip = HFUtil.getIPAddress(HFApplication.getContext());
        ip = TextUtils.isEmpty(ip) ? "0.0.0" : ip;
        Log.e(TAG, "ip============" + ip);
        builder.setBillCreateIp(ip);
        Packet packet = new Packet(ProtoIncPB.CMD_WxPayReq);
        packet.setBody(builder.build().toByteArray());

        EventCenter.dispatch(new PacketEvent(packet));


    }
}
