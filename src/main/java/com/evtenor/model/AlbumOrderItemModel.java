/*
 * Serializable record for one album order as it appears in a list. It carries the order's time,
 * fee, status, type and id, the album it concerns (id, cover, name, photo count), the school, and
 * the owning user's id, avatar and nickname. Every field is set and read through plain accessors,
 * and nothing links or checks one field against another.
 */
package com.evtenor.model;

import java.io.Serializable;

/**
 * 相册订单条目信息
 */
public class AlbumOrderItemModel implements Serializable {
	/**
	 * 序列化版本号
	 */
	private static final long serialVersionUID = 1L;
	private int orderTime;		//订单创建时间
	/**
	 * The fee is an int, so any unit or scale for it is left to the code that fills it in.
	 */
	private int orderFee;		//订单金额
	/**
	 * No status codes are defined here, and the setter stores any int.
	 */
	private int orderStatus;	//订单状态
	private int albumId;		//相册ID
	private int albumIcon;		//相册封面
	private String albumName;	//相册名称
	/**
	 * The school name and schoolId are stored separately, and nothing here checks that they match.
	 */
	private String schoolName;
	private int schoolId;
	private int fromUserId;		//订单所属用户id
	private int fromUserIcon;	//订单所属用户头像
	private String fromUserName;//订单所属用户昵称
	/**
	 * Only the codes 1 and 2 are documented, yet setOrderType accepts any int.
	 */
	private int orderType;		//订单类型 1：先摄后买相册，2：先买后摄相册
	/**
	 * Unlike the other ids, the order id is a String, so it can hold values that are not numbers.
	 */
	private String orderId;		//定单id
	private int albumPhotoCnt;	//相册所含照片数
	
	public int getOrderStatus() {
		return orderStatus;
	}
	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}
	public int getOrderTime() {
		return orderTime;
	}
	public void setOrderTime(int orderTime) {
		this.orderTime = orderTime;
	}
	public int getOrderFee() {
		return orderFee;
	}
	public void setOrderFee(int orderFee) {
		this.orderFee = orderFee;
	}
	public int getAlbumId() {
		return albumId;
	}
	public void setAlbumId(int albumId) {
		this.albumId = albumId;
	}
	public int getAlbumIcon() {
		return albumIcon;
	}
	public void setAlbumIcon(int albumIcon) {
		this.albumIcon = albumIcon;
	}
	public String getAlbumName() {
		return albumName;
	}
	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}
	public String getSchoolName() {
		return schoolName;
	}
	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}
	public int getFromUserId() {
		return fromUserId;
	}
	public void setFromUserId(int fromUserId) {
		this.fromUserId = fromUserId;
	}
	public int getFromUserIcon() {
		return fromUserIcon;
	}
	public void setFromUserIcon(int fromUserIcon) {
		this.fromUserIcon = fromUserIcon;
	}
	public String getFromUserName() {
		return fromUserName;
	}
	public void setFromUserName(String fromUserName) {
		this.fromUserName = fromUserName;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public int getOrderType() {
		return orderType;
	}
	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}
	public int getAlbumPhotoCnt() {
		return albumPhotoCnt;
	}
	public void setAlbumPhotoCnt(int albumPhotoCnt) {
		this.albumPhotoCnt = albumPhotoCnt;
	}
	public int getSchoolId() {
		return schoolId;
	}
	public void setSchoolId(int schoolId) {
		this.schoolId = schoolId;
	}
	
	
	
}
