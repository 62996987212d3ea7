/*
 * Requests album order lists and turns each response into a list of AlbumOrderItemModel,
 * dispatched under an event chosen by the response's context id and dir. getAlbumOrderList builds
 * a GetAlbumOrderListReq and dispatches it as a PacketEvent through EventCenter. update() handles
 * CMD_GetAlbumOrderListRes, which the private constructor registers for when getInstance first
 * creates the singleton. Context ids 0 to 4 and dir 1 or 2 give ten combinations, and each one
 * maps to a list event and a NO_DATA event. The dir 2 event ids for contexts 0 to 3 are the same
 * ones GetActivityOrderListParse dispatches.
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
import com.evtenor.model.AlbumOrderItemModel;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取订单列表
 */
public class GetAlbumOrderListParse implements EventUpdateListener {
    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static GetAlbumOrderListParse instance;
    private String TAG = this.getClass().getSimpleName();

    private GetAlbumOrderListParse(Context appContext) {
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetAlbumOrderListRes, this);
    }

    /**
     * Only the first call constructs and registers the instance; later calls return that same
     * object.
     */
    public static GetAlbumOrderListParse getInstance(Context appContext) {
        if (instance == null) {
            instance = new GetAlbumOrderListParse(appContext);
        }
        return instance;
    }

    @Override
    public void update(Event event) {
        switch (event.getId()) {
            case ProtoIncPB.CMD_GetAlbumOrderListRes:
                try {
                    byte[] body = ((PacketEvent) event).getPacket().getBody();
                    HfProtocol.GetAlbumOrderListRes response = HfProtocol.GetAlbumOrderListRes.parseFrom(body);
                    Log.e(TAG, "res.getOrderListCount()===" + response.getOrderListCount() + "contextId===" + response.getContextid());

                    // Items keep the order the server sent them in. Each one becomes a new
                    // AlbumOrderItemModel, with every listed field copied unchanged, including
                    // school id and photo count.
                    if (response.getOrderListCount() > 0) {
                        List<AlbumOrderItemModel> itemModelList = new ArrayList<>();
                        for (HfProtocol.GetAlbumOrderListRes.OrderItem item : response.getOrderListList()) {
                            AlbumOrderItemModel albumOrderItemModel = new AlbumOrderItemModel();
                            Log.e(TAG, "getOrderId()===" + item.getOrderId() + "getOrderStatus()===" + item.getOrderStatus() + "getOrderFee===" + item.getOrderFee() + "getOrderTime===" + item.getOrderTime()
                                    + "item.getSchoolName===" + item.getSchoolName() + "item.getAlbumName===" + item.getAlbumName() + "item.getAlbumPhotoCnt()===" + item.getAlbumPhotoCnt()
                                    + "item.getOrderType()===" + item.getOrderType());
                            albumOrderItemModel.setOrderStatus(item.getOrderStatus());
                            albumOrderItemModel.setOrderId(item.getOrderId());
                            albumOrderItemModel.setOrderTime(item.getOrderTime());
                            albumOrderItemModel.setOrderFee(item.getOrderFee());
                            albumOrderItemModel.setAlbumId(item.getAlbumId());
                            albumOrderItemModel.setAlbumName(item.getAlbumName());
                            albumOrderItemModel.setAlbumIcon(item.getAlbumIcon());
                            albumOrderItemModel.setSchoolName(item.getSchoolName());
                            albumOrderItemModel.setFromUserId(item.getFromUserId());
                            albumOrderItemModel.setFromUserName(item.getFromUserName());
                            albumOrderItemModel.setFromUserIcon(item.getFromUserIcon());
                            albumOrderItemModel.setAlbumPhotoCnt(item.getAlbumPhotoCnt());
                            albumOrderItemModel.setSchoolId(item.getSchoolId());
                            albumOrderItemModel.setOrderType(item.getOrderType());
                            itemModelList.add(albumOrderItemModel);
                        }


                        // Context id selects the row and dir selects the column. For example,
                        // context id 3 with dir 1 gives ALBUM_UN_TAKE_ORDER_LIST_RETURN, and
                        // context id 4 with dir 2 gives
                        // PHOTOGRAPHER_ALBUM_COMPLETED_ORDER_LIST_RETURN. Context id 4 appears
                        // only in this parser.
                        Event e = null;
                        if (response.getContextid() == 0) {
                            if (response.getDir() == 1) {
                                e = new Event(Source.ALBUM_ALL_ORDER_LIST_RETURN);
                            } else if (response.getDir() == 2) {
                                e = new Event(Source.PHOTOGRAPHER_ALBUM_ALL_ORDER_LIST_RETURN);
                            }
                        } else if (response.getContextid() == 1) {
                            if (response.getDir() == 1) {
                                e = new Event(Source.ALBUM_UNPAID_ORDER_LIST_RETURN);
                            } else if (response.getDir() == 2) {
                                e = new Event(Source.PHOTOGRAPHER_ALBUM_UN_SELECT_PIC_ORDER_LIST_RETURN);
                            }
                        } else if (response.getContextid() == 2) {
                            if (response.getDir() == 1) {
                                e = new Event(Source.ALBUM_UN_SELECT_PIC_ORDER_LIST_RETURN);
                            } else if (response.getDir() == 2) {
                                e = new Event(Source.PHOTOGRAPHER_ALBUM_MAKING_ORDER_LIST_RETURN);
                            }
                        }else if (response.getContextid() == 3) {
                            if (response.getDir() == 1) {
                                e = new Event(Source.ALBUM_UN_TAKE_ORDER_LIST_RETURN);
                            } else if (response.getDir() == 2) {
                                e = new Event(Source.PHOTOGRAPHER_ALBUM_SENDING_ORDER_LIST_RETURN);
                            }
                        }else if (response.getContextid() == 4) {
                            if (response.getDir() == 1) {
                                e = new Event(Source.ALBUM_COMPLETED_ORDER_LIST_RETURN);
                            } else if (response.getDir() == 2) {
                                e = new Event(Source.PHOTOGRAPHER_ALBUM_COMPLETED_ORDER_LIST_RETURN);
                            }
                        }
                        // The event carries the List<AlbumOrderItemModel> built above. For dir 2
                        // the same event ids also arrive from GetActivityOrderListParse carrying
                        // SocialClassOrderModel lists, so the element type depends on which
                        // response produced the event.
                        e.setObject(itemModelList);
                        EventCenter.dispatch(e);

                    } else {

                        // An empty response uses the same context id and dir table but picks the
                        // NO_DATA events, which carry no object.
                        Event e = null;
                        if (response.getContextid() == 0) {
                            if (response.getDir() == 1) {//下拉刷新
                                e = new Event(Source.ALBUM_ALL_ORDER_LIST_NO_DATA);
                            } else if (response.getDir() == 2) {//上拉顺序加载
                                e = new Event(Source.PHOTOGRAPHER_ALBUM_ALL_ORDER_LIST_NO_DATA);
                            }
                        } else if (response.getContextid() == 1) {
                            if (response.getDir() == 1) {
                                e = new Event(Source.ALBUM_UNPAID_ORDER_LIST_NO_DATA);
                            } else if (response.getDir() == 2) {
                                e = new Event(Source.PHOTOGRAPHER_ALBUM_UN_SELECT_PIC_ORDER_LIST_NO_DATA);
                            }
                        } else if (response.getContextid() == 2) {
                            if (response.getDir() == 1) {
                                e = new Event(Source.ALBUM_UN_SELECT_PIC_ORDER_LIST_NO_DATA);
                            } else if (response.getDir() == 2) {
                                e = new Event(Source.PHOTOGRAPHER_ALBUM_MAKING_ORDER_LIST_NO_DATA);
                            }
                        }else if (response.getContextid() == 3) {
                            if (response.getDir() == 1) {
                                e = new Event(Source.ALBUM_UN_TAKE_ORDER_LIST_NO_DATA);
                            } else if (response.getDir() == 2) {
                                e = new Event(Source.PHOTOGRAPHER_ALBUM_SENDING_ORDER_LIST_NO_DATA);
                            }
                        }else if (response.getContextid() == 4) {
                            if (response.getDir() == 1) {
                                e = new Event(Source.ALBUM_COMPLETED_ORDER_LIST_NO_DATA);
                            } else if (response.getDir() == 2) {
                                e = new Event(Source.PHOTOGRAPHER_ALBUM_COMPLETED_ORDER_LIST_NO_DATA);
                            }
                        }

                        EventCenter.dispatch(e);
                    }
                } catch (Exception e) {
                    // A parse failure or a wrong event type only prints the stack trace, so no
                    // event of either kind is dispatched.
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
     * @param contextid 状态0：所有类型订单 1：代付款订单 2：已付款订单 3主办方
     * @param orderStatus 订单类型 具体见订单类型
     */
    public void getAlbumOrderList(int dir,String fromOrderId,int requireCount,int contextid,List<Integer> orderStatus) {
        // The request's contextid and dir are sent as given; update() then reads the response's
        // own contextid and dir to choose the event.
        HfProtocol.GetAlbumOrderListReq.Builder request = HfProtocol.GetAlbumOrderListReq.newBuilder();
        request.setContextid(contextid);
        request.setUserId(MyUserUtil.getUserId());
        // A null or empty fromOrderId is sent as "0". For example, a first page requested with
        // null or "" reaches the server as "0".
        request.setFromOrderId(TextUtils.isEmpty(fromOrderId)?"0":fromOrderId);
        request.setRequireCount(requireCount);
        // Every value in orderStatus is appended, in order, to the request's repeated status
        // field.
        request.addAllOrderStatus(orderStatus);
        request.setDir(dir);
        Packet packet = new Packet(ProtoIncPB.CMD_GetAlbumOrderListReq);
        packet.setBody(request.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }
}
