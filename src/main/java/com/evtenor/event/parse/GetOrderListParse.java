/*
 * Loads a page of the user's orders and groups each order's tickets by ticket type. getOrderList
 * sends the paging and status values, and update parses the response into OrderItemModel objects.
 * The order status is also sent as the context id. The context id echoed by the server then
 * decides which of four result events carries the list, so each status has its own event.
 * getInstance must be called first, because the constructor registers the response listener.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.dao.model.OrderItemModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.model.TicketItem;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * @ClassName: GetOrderListParse 
 * @Description: 获取订单列表
 */
public class GetOrderListParse implements EventUpdateListener {
	private String TAG = getClass().getSimpleName();

	private static GetOrderListParse instance;
	
	private GetOrderListParse(Context context) {
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetOrderListRes, this);
	}

	public static GetOrderListParse getInstance(Context context) {
		if (instance == null) {
			instance = new GetOrderListParse(context);
		}
		return instance;
	}

	// 事件监听
	@Override
	public void update(Event event) {
		if (event.getId() == ProtoIncPB.CMD_GetOrderListRes) {
			try {
				PacketEvent pe = (PacketEvent) event;
				Packet pk = pe.getPacket();
				byte[] bodyBytes = pk.getBody();
				HfProtocol.GetOrderListRes res=HfProtocol.GetOrderListRes.parseFrom(bodyBytes);
				Log.e(TAG, "res.getOrderListCount()==="+res.getOrderListCount()+"contextId==="+res.getContextid());
				// An empty order list dispatches nothing, so a listener waiting for a page gets no
				// reply in that case.
				if(res.getOrderListCount()>0){
					List<OrderItemModel> orderItemList=new ArrayList<OrderItemModel>();
					for(HfProtocol.GetOrderListRes.OrderItem order : res.getOrderListList()){
						OrderItemModel orderItemModel=new OrderItemModel();
						Log.e(TAG, "FromIcon()==="+order.getFromIcon()+"FromName()==="+order.getFromName()+"TotalFee==="+order.getTotalFee()+"OrderStatus==="+order.getOrderStatus()+"item.getTicketListList().size==="+order.getTicketListList().size());
						orderItemModel.setOrderStatus(order.getOrderStatus());
						orderItemModel.setOrderId(order.getOrderId());
						orderItemModel.setBannerId(order.getBannerId());
						orderItemModel.setSubject(order.getSubject());
						orderItemModel.setLocation(order.getLocation());
						orderItemModel.setBeginTime(order.getBeginTime());
						orderItemModel.setFromId(order.getFromId());
						orderItemModel.setFromIcon(order.getFromIcon());
						orderItemModel.setFromName(order.getFromName());
						// Filled after the counting loop with copies of the grouped entries.
						List<TicketItem> ticketItemList=new ArrayList<TicketItem>();
						//统计相同票类型的个数
						Map<Integer, TicketItem> ticketTypes=new HashMap<Integer, TicketItem>();
						// Each ticket adds to the count for its type. The first ticket of a type
						// becomes the stored entry, so its name and price stand for the whole
						// group. For example, types 1, 2, 1 give type 1 a count of 2 and type 2 a
						// count of 1.
						for(HfProtocol.GetOrderListRes.TicketItem ticket : order.getTicketListList()){
							Log.e(TAG, "TicketName==="+ticket.getTicketName()+"TicketPrice==="+ticket.getTicketPrice()+"TicketType==="+ticket.getTicketType());
							TicketItem ticketItem=new TicketItem();
							ticketItem.setTicketType(ticket.getTicketType());
							ticketItem.setTicketName(ticket.getTicketName());
							ticketItem.setTicketPrice(ticket.getTicketPrice());
							
							if(!ticketTypes.containsKey(ticket.getTicketType())){
								ticketItem.setTicketCount(1);
								ticketTypes.put(ticket.getTicketType(), ticketItem);
							}else{
								// The map value is changed in place, so the count lives on the
								// first TicketItem seen for that type.
								int count=ticketTypes.get(ticket.getTicketType()).getTicketCount();
								ticketTypes.get(ticket.getTicketType()).setTicketCount(count+1);
							}
						}
						// Copies of the grouped entries form the ticket list, and their order
						// follows HashMap iteration, not response order.
						for(TicketItem ticketItem : ticketTypes.values()){
							TicketItem item=new TicketItem();
							item.setTicketType(ticketItem.getTicketType());
							item.setTicketName(ticketItem.getTicketName());
							item.setTicketPrice(ticketItem.getTicketPrice());
							item.setTicketCount(ticketItem.getTicketCount());
							ticketItemList.add(item);
						}
						orderItemModel.setTicketList(ticketItemList);
						// The map is stored as well; it holds the same counts as the list, but in
						// separate objects.
						orderItemModel.setTicketMap(ticketTypes);
						orderItemModel.setTotalFee(order.getTotalFee());
						orderItemList.add(orderItemModel);
						
					}
					// Context ids 0 to 3 select the all, unpaid, unparticipated and completed
					// order events; any other value dispatches nothing.
					if(res.getContextid()==0){
						Event event1=new Event(Source.CAMPAIGN_ALL_ORDER_LIST_RETURN);
						event1.setObject(orderItemList);
						EventCenter.dispatch(event1);
					}else if(res.getContextid()==1){
						Event event1=new Event(Source.CAMPAIGN_UNPAID_ORDER_LIST_RETURN);
						event1.setObject(orderItemList);
						EventCenter.dispatch(event1);
					}else if(res.getContextid()==2){
						Event event1=new Event(Source.CAMPAIGN_UNPARTICIPATE_ORDER_LIST_RETURN);
						event1.setObject(orderItemList);
						EventCenter.dispatch(event1);
					}else if (res.getContextid()==3) {
						Event event1=new Event(Source.CAMPAIGN_COMPLETED_ORDER_LIST_RETURN);
						event1.setObject(orderItemList);
						EventCenter.dispatch(event1);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	// 获取订单列表请求
	public void getOrderList(int fromOrderId,int requireCount,int orderStatus){			
		HfProtocol.GetOrderListReq.Builder req = HfProtocol.GetOrderListReq.newBuilder();
		// The status doubles as the context id, so update can route the response back to the
		// matching event.
		req.setContextid(orderStatus);
		req.setUserId(MyUserUtil.getUserId());
		// fromOrderId and requireCount are passed through unchanged for the server to page by.
		req.setFromOrderId(fromOrderId);
		req.setRequireCount(requireCount);
		req.setOrderStatus(orderStatus);
		Packet packet = new Packet(ProtoIncPB.CMD_GetOrderListReq);
		packet.setBody(req.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}
}
