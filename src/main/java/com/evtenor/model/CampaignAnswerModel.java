/*
 * Holds the answers typed on a sign-up question screen. editMap keeps the entered text and idMap
 * keeps the question ids, both keyed by Integer, and the ticket type is stored alongside them.
 * Both maps are created lazily on first access. The RecyclerView reference is transient, so it is
 * left out of serialization.
 */
package com.evtenor.model;

import android.support.v7.widget.RecyclerView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 保存报名问题界面填写的信息
 */
public class CampaignAnswerModel implements Serializable{

	/**
	 * 序列化版本号
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * editMap:保存当前填入的信息
	 */
	private Map<Integer,String> editMap;
	/** idMap:保存问题ID*/
	private Map<Integer,Integer> idMap;
	
	/** ticketType:票种类型 1：普通票 ，2:早鸟票*/
	private int ticketType;
	
	/**
	 * rlv:保存界面的recyclerview
	 */
	private transient RecyclerView rlv;

	public RecyclerView getRlv() {
		return rlv;
	}

	/**
	 * Because rlv is transient, a deserialized copy returns null from getRlv until setRlv is
	 * called again.
	 */
	public void setRlv(RecyclerView rlv) {
		this.rlv = rlv;
	}

	public Map<Integer, String> getEditMap() {
		// Lazy creation lets callers put entries without a null check, including on a copy that
		// was serialized while the map was still null.
		if (editMap ==null) {
			editMap = new HashMap<>();
		}
		return editMap;
	}

	/**
	 * Passing null is allowed; the next getEditMap call replaces it with a new empty map.
	 */
	public void setEditMap(Map<Integer, String> editMap) {
		this.editMap = editMap;
	}

	public Map<Integer, Integer> getIdMap() {
		if (idMap == null) {
			idMap = new HashMap<>();
		}
		return idMap;
	}

	public void setIdMap(Map<Integer, Integer> idMap) {
		this.idMap = idMap;
	}

	public int getTicketType() {
		return ticketType;
	}

	public void setTicketType(int ticketType) {
		this.ticketType = ticketType;
	}
	
	
}
