/*
 * Serializable bean for one signer's entries: name, phone, ticket type and the chosen option
 * items.
 */
package com.evtenor.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一位报名人的报名信息
 */
public class CampaignSignUpInfoModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String tel;
	private int ticketType;
	/**
	 * Created empty and never replaced, as there is no setter; callers add options to the list
	 * that getOptionItemList returns.
	 */
	private List<OptionItemModel> optionItemList = new ArrayList<OptionItemModel>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public int getTicketType() {
		return ticketType;
	}

	public void setTicketType(int ticketType) {
		this.ticketType = ticketType;
	}

	public List<OptionItemModel> getOptionItemList() {
		return optionItemList;
	}
}
