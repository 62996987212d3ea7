/*
 * Groups the tickets of one type in an activity order by type, name, price and count, through
 * plain accessors.
 */
package com.evtenor.model;

/**
 * 活动订单中同一类型的票
 */
public class TicketItem {
	private int ticketType;
	private String ticketName;
	// 单位分
	private int ticketPrice;
	// 同类型票的张数
	private int ticketCount;

	public int getTicketType() {
		return ticketType;
	}

	public void setTicketType(int ticketType) {
		this.ticketType = ticketType;
	}

	public String getTicketName() {
		return ticketName;
	}

	public void setTicketName(String ticketName) {
		this.ticketName = ticketName;
	}

	/**
	 * Price and count are separate ints and no product of them is stored here, so any total must
	 * be computed by callers.
	 */
	public int getTicketPrice() {
		return ticketPrice;
	}

	public void setTicketPrice(int ticketPrice) {
		this.ticketPrice = ticketPrice;
	}

	public int getTicketCount() {
		return ticketCount;
	}

	public void setTicketCount(int ticketCount) {
		this.ticketCount = ticketCount;
	}
}
