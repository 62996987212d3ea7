/*
 * Requests the user's activity order lists and turns each response into a list of
 * SocialClassOrderModel, dispatched under an event chosen by the response's context and dir.
 * getActivityOrderList builds an ActivityGetOrderListReq and dispatches it through EventCenter as
 * a PacketEvent. update() handles CMD_ActivityGetOrderListRes, which the private constructor
 * registers for when getInstance first creates the singleton. Context 0 to 3 and dir 1 or 2 form
 * eight combinations, and each one has its own list event and its own no-data event. The dir 2
 * events are the same ids that GetAlbumOrderListParse dispatches.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.model.SocialClassOrderModel;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取订单列表
 */
public class GetActivityOrderListParse implements EventUpdateListener {
    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static GetActivityOrderListParse instance;
    private String TAG = this.getClass().getSimpleName();

    private GetActivityOrderListParse(Context appContext) {
        // Registers for CMD_ActivityGetOrderListRes. Because the constructor is private, this runs
        // only once, through getInstance.
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_ActivityGetOrderListRes, this);
    }

    /**
     * Only the first call constructs the instance and registers the listener; every later call
     * returns that same object.
     */
    public static GetActivityOrderListParse getInstance(Context appContext) {
        if (instance == null) {
            instance = new GetActivityOrderListParse(appContext);
        }
        return instance;
    }

    @Override
    public void update(Event event) {
        switch (event.getId()) {
            case ProtoIncPB.CMD_ActivityGetOrderListRes:
                try {
                    byte[] body = ((PacketEvent) event).getPacket().getBody();
                    HfProtocol.ActivityGetOrderListRes response = HfProtocol.ActivityGetOrderListRes.parseFrom(body);
                    Log.e(TAG, "res.getOrderListCount()===" + response.getOrderListCount() + "contextId===" + response.getContext());

                    // A non-empty response is mapped item by item into new SocialClassOrderModel
                    // objects, in the order the server sent them.
                    if (response.getOrderListCount() > 0) {
                        List<SocialClassOrderModel> itemModelList = new ArrayList<>();
                        for (HfProtocol.ActivityGetOrderListRes.OrderItem item : response.getOrderListList()) {
                            SocialClassOrderModel albumOrderItemModel = new SocialClassOrderModel();
                            Log.e(TAG, "getOrderId()===" + item.getOrderId() + "getOrderStatus()===" + item.getOrderStatus() + "getOrderFee===" + item.getOrderFee() + "getOrderTime===" + item.getOrderTime()
                                    + "item.getOrderType===" + item.getOrderType() + "item.getCourseId===" + item.getCourseId() + "item.getCourseName()===" + item.getCourseName()
                                    +"item.getFromUserName()===" + item.getFromUserName());
                            albumOrderItemModel.setOrderStatus(item.getOrderStatus());
                            albumOrderItemModel.setOrderId(item.getOrderId());
                            albumOrderItemModel.setOrderTime(item.getOrderTime());
                            albumOrderItemModel.setOrderFee(item.getOrderFee());
                            albumOrderItemModel.setOrderType(item.getOrderType());
                            albumOrderItemModel.setCourseId(item.getCourseId());
                            albumOrderItemModel.setCourseIcon(item.getCourseIcon());
                            albumOrderItemModel.setCourseName(item.getCourseName());
                            albumOrderItemModel.setCourseDesc(item.getCourseDesc());
                            albumOrderItemModel.setFromUserId(item.getFromUserId());
                            albumOrderItemModel.setFromUserName(item.getFromUserName());
                            albumOrderItemModel.setFromUserIcon(item.getFromUserIcon());
                            // The order privileges value is copied unchanged, like every other
                            // field above it.
                            albumOrderItemModel.setOrderPrivs(item.getOrderPrivs());
                            itemModelList.add(albumOrderItemModel);
                        }


                        // Context selects the row of the table and dir selects the column. For
                        // example, context 1 with dir 1 gives
                        // SOCIAL_CLASS_UNPAID_ORDER_LIST_RETURN, and context 1 with dir 2 gives
                        // PHOTOGRAPHER_ALBUM_UN_SELECT_PIC_ORDER_LIST_RETURN.
                        Event e = null;
                        if (response.getContext() == 0) {
                            if (response.getDir() == 1) {
                                e = new Event(Source.SOCIAL_CLASS_ALL_ORDER_LIST_RETURN);
                            } else if (response.getDir() == 2) {
                                e = new Event(Source.PHOTOGRAPHER_ALBUM_ALL_ORDER_LIST_RETURN);
                            }
                        } else if (response.getContext() == 1) {
                            if (response.getDir() == 1) {
                                e = new Event(Source.SOCIAL_CLASS_UNPAID_ORDER_LIST_RETURN);
                            } else if (response.getDir() == 2) {
                                e = new Event(Source.PHOTOGRAPHER_ALBUM_UN_SELECT_PIC_ORDER_LIST_RETURN);
                            }
                        } else if (response.getContext() == 2) {
                            if (response.getDir() == 1) {
                                e = new Event(Source.SOCIAL_CLASS_UN_FINISH_ORDER_LIST_RETURN);
                            } else if (response.getDir() == 2) {
                                e = new Event(Source.PHOTOGRAPHER_ALBUM_MAKING_ORDER_LIST_RETURN);
                            }
                        }else if (response.getContext() == 3) {
                            if (response.getDir() == 1) {
                                e = new Event(Source.SOCIAL_CLASS_COMPLETED_ORDER_LIST_RETURN);
                            } else if (response.getDir() == 2) {
                                e = new Event(Source.PHOTOGRAPHER_ALBUM_SENDING_ORDER_LIST_RETURN);
                            }
                        }
                        // The event carries the whole List<SocialClassOrderModel> built above, so
                        // a listener for a PHOTOGRAPHER_ALBUM event id may receive this type or
                        // the album parser's AlbumOrderItemModel list, depending on which response
                        // arrived.
                        e.setObject(itemModelList);
                        EventCenter.dispatch(e);

                    } else {

                        // An empty response walks the same context and dir table but picks the
                        // NO_DATA events, which carry no object.
                        Event e = null;
                        if (response.getContext() == 0) {
                            if (response.getDir() == 1) {//下拉刷新
                                e = new Event(Source.SOCIAL_CLASS_ALL_ORDER_LIST_NO_DATA);
                            } else if (response.getDir() == 2) {//上拉顺序加载
                                e = new Event(Source.PHOTOGRAPHER_ALBUM_ALL_ORDER_LIST_NO_DATA);
                            }
                        } else if (response.getContext() == 1) {
                            if (response.getDir() == 1) {
                                e = new Event(Source.SOCIAL_CLASS_UNPAID_ORDER_LIST_NO_DATA);
                            } else if (response.getDir() == 2) {
                                e = new Event(Source.PHOTOGRAPHER_ALBUM_UN_SELECT_PIC_ORDER_LIST_NO_DATA);
                            }
                        } else if (response.getContext() == 2) {
                            if (response.getDir() == 1) {
                                e = new Event(Source.SOCIAL_CLASS_UN_FINISH_ORDER_LIST_NO_DATA);
                            } else if (response.getDir() == 2) {
                                e = new Event(Source.PHOTOGRAPHER_ALBUM_MAKING_ORDER_LIST_NO_DATA);
                            }
                        }else if (response.getContext() == 3) {
                            if (response.getDir() == 1) {
                                e = new Event(Source.SOCIAL_CLASS_COMPLETED_ORDER_LIST_NO_DATA);
                            } else if (response.getDir() == 2) {
                                e = new Event(Source.PHOTOGRAPHER_ALBUM_SENDING_ORDER_LIST_NO_DATA);
                            }
                        }

                        EventCenter.dispatch(e);
                    }
                } catch (Exception e) {
                    // A parse failure or a wrong event type only prints the stack trace, so no
                    // list event and no no-data event follow.
                    e.printStackTrace();
                }
                break;
        }
    }



    /**
     * 获取订单列表
     * @param dir DIR 1: 从fromOrderId更新，返回较新的requireCount个记录 2: 从fromOrderId往前进行历史预加载
     *            ：返回较旧的requireCount个记录
     * @param fromOrderId 从fromOrderId开始
     * @param requireCount 要求返回几条记录
     *@param context 状态0：所有类型订单 1：代付款订单 2：已付款订单 3主办方
     * @param orderStatus 订单类型 具体见订单类型
     */
    public void getActivityOrderList(int dir,String fromOrderId,int requireCount,int context,List<Integer> orderStatus) {
        HfProtocol.ActivityGetOrderListReq.Builder request = HfProtocol.ActivityGetOrderListReq.newBuilder();
        request.setContext(context);
        request.setUserId(MyUserUtil.getUserId());
        // A null or empty fromOrderId is sent as "0", so a first request can pass null.
        request.setFromOrderId(TextUtils.isEmpty(fromOrderId)?"0":fromOrderId);
        request.setRequireCount(requireCount);
        // Every status in orderStatus is appended to the request's repeated field, in list order.
        request.addAllOrderStatus(orderStatus);
        request.setDir(dir);
        // The request is sent as a PacketEvent on EventCenter; the response comes back separately
        // to update(), not as a return value.
        Packet packet = new Packet(ProtoIncPB.CMD_ActivityGetOrderListReq);
        packet.setBody(request.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }
}
