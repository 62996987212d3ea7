/*
 * Plain bean for one album order's detail, grouping buyer, order, school, album and consignee
 * fields. Every value is stored as given; this class checks no codes, times or amounts.
 */
package com.evtenor.model;

/**
 * 相册订单详情
 */
public class AlbumOrderDetailModel {
	/**
	 * User id has only a setter, so it can be filled in but not read back through this class;
	 * userIcon and albumId are the same.
	 */
	private int userId;
	/**
	 * The icon is held as an int, not as a string.
	 */
	private int userIcon;
	private String userName;
	private String orderId;
	// 1 先摄后买相册, 2 先买后摄相册
	private int orderType;
	/**
	 * Status codes are stored as plain ints and are not interpreted by this class.
	 */
	private int orderStatus;
	/**
	 * Create and pay times are ints; nothing here converts or compares them.
	 */
	private int orderCreateTime;
	private int orderPayTime;
	private String schoolName;
	private int albumId;
	/**
	 * The album icon is held as an int, like userIcon.
	 */
	private int albumIcon;
	private String albumName;
	// 单位分
	private int albumMoney;
	/**
	 * These four consignee fields match DeliveryAddressModel's, and each is an independent string
	 * with no validation.
	 */
	private String consigneeName;
	private String consigneeTel;
	private String consigneeAddress;
	private String consigneeDesc;
	// 1 可以下载
	private int canDownload;

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setUserIcon(int userIcon) {
		this.userIcon = userIcon;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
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

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public int getOrderCreateTime() {
		return orderCreateTime;
	}

	public void setOrderCreateTime(int orderCreateTime) {
		this.orderCreateTime = orderCreateTime;
	}

	public int getOrderPayTime() {
		return orderPayTime;
	}

	public void setOrderPayTime(int orderPayTime) {
		this.orderPayTime = orderPayTime;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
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

	public int getAlbumMoney() {
		return albumMoney;
	}

	public void setAlbumMoney(int albumMoney) {
		this.albumMoney = albumMoney;
	}

	public String getConsigneeName() {
		return consigneeName;
	}

	public void setConsigneeName(String consigneeName) {
		this.consigneeName = consigneeName;
	}

	public String getConsigneeTel() {
		return consigneeTel;
	}

	public void setConsigneeTel(String consigneeTel) {
		this.consigneeTel = consigneeTel;
	}

	public String getConsigneeAddress() {
		return consigneeAddress;
	}

	public void setConsigneeAddress(String consigneeAddress) {
		this.consigneeAddress = consigneeAddress;
	}

	public String getConsigneeDesc() {
		return consigneeDesc;
	}

	public void setConsigneeDesc(String consigneeDesc) {
		this.consigneeDesc = consigneeDesc;
	}

	public int getCanDownload() {
		return canDownload;
	}

	public void setCanDownload(int canDownload) {
		this.canDownload = canDownload;
	}
}
