/*
 * Plain data holder for one order in the event order list, with its event details, total fee, a
 * ticket list and a map of tickets by type. getTicketSum adds up the ticket counts.
 */
package com.evtenor.dao.model;

import com.evtenor.model.TicketItem;
import java.util.List;
import java.util.Map;

/**
 * 活动订单列表中的一项 (GetOrderListParse 填充)
 */
public class OrderItemModel {
	private int orderStatus;
	private int orderId;
	private int bannerId;
	private String subject;
	private String location;
	private int beginTime;
	private int fromId;
	private int fromIcon;
	private String fromName;
	// 单位分
	private int totalFee;
	private List<TicketItem> ticketList;
	// 票类型 -> 票
	private Map<Integer, TicketItem> ticketMap;

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public int getBannerId() {
		return bannerId;
	}

	public void setBannerId(int bannerId) {
		this.bannerId = bannerId;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(int beginTime) {
		this.beginTime = beginTime;
	}

	public void setFromId(int fromId) {
		this.fromId = fromId;
	}

	public int getFromIcon() {
		return fromIcon;
	}

	public void setFromIcon(int fromIcon) {
		this.fromIcon = fromIcon;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	/**
	 * In fen, e.g. 4500 is 45.00 yuan.
	 */
	public int getTotalFee() {
		return totalFee;
	}

	public void setTotalFee(int totalFee) {
		this.totalFee = totalFee;
	}

	public List<TicketItem> getTicketList() {
		return ticketList;
	}

	/** The number of tickets: the sum of each ticket type's count. */
	public int getTicketSum() {
		// Example: two types with counts 2 and 3 give 5, and an empty list gives 0; ticketList
		// must be set first, since a null list throws NullPointerException.
		int sum = 0;
		for (TicketItem ticket : ticketList) {
			sum += ticket.getTicketCount();
		}
		return sum;
	}

	public void setTicketList(List<TicketItem> ticketList) {
		this.ticketList = ticketList;
	}

	public void setTicketMap(Map<Integer, TicketItem> ticketMap) {
		this.ticketMap = ticketMap;
	}
}
