/*
 * Serializable description of a campaign or event. It covers the schedule (begin, end and
 * registration deadline), its place and type, the service phone, details, theme, fee options,
 * registration options, refund rules and publisher data. The getters and setters store and return
 * values as they are. The rules written in the field comments, such as the type codes or
 * refundDays being meaningful only when refundType is 2, are left to callers to keep.
 */
package com.evtenor.model;

import java.io.Serializable;
import java.util.List;

public class CampaignInfoModel implements Serializable {

	/**
	 * 序列化版本号
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 活动ID
	 */
	private int bannerId;

	/**
	 * 活动开始时间。有具体的时间和分钟。（目前活动亲子活动）
	 */
	private long beginTime;

	/**
	 * 活动结束时间 。有具体的时间和分钟。（目前活动亲子活动）
	 */
	private long endTime;

	/**
	 * 活动地点
	 */
	private String location;

	/**
	 * 报名截止日期，精确到天，并记录截止的具体时间
	 */
	private long registionTime;

	/**
	 * 活动的类型:1 线下活动， 2: 线上活动 ，3:亲子活动
	 */
	private int type;

	/**
	 * 活动的商家客服电话
	 */
	private String serviceTel;

	/**
	 * 活动详情
	 */
	private String detial;

	/**
	 * 费用选项列表
	 */
	private List<FeeOptions> feeOptionsesList;

	/**
	 * 报名选项列表
	 */
	private List<RegistionOptions> registionOptionsList;
	
	/**
	 * 活动主题
	 */
	private String theme;
	
	/**
	 * 是否是线上活动
	 */
	private boolean isOnlineEvent;

	/**
	 * 退款选项： 1：不支持退款， 2：报名后活动开始前的多少天，支持取消报名并退款，但不支持活动开始后的退款
	 */
	private int refundType;

	/**
	 * 退款期限，只有当refundType==2 时，才有意义，否则设0
	 */
	private int refundDays;
	
	/**
	 * 发布日期
	 */
	private int publishTime;
	
	/**
	 * 发布者ID
	 */
	private int publisherId;
	
	/**
	 * 发布者头像
	 */
	private int publisherIcon;
	
	/**
	 * 发布者名称
	 */
	private String publisherName;
	
	
	
	

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public int getBannerId() {
		return bannerId;
	}

	public void setBannerId(int bannerId) {
		this.bannerId = bannerId;
	}

	/**
	 * beginTime, endTime and registionTime are long, while publishTime is an int, so the times do
	 * not share one type.
	 */
	public long getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(long beginTime) {
		this.beginTime = beginTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public long getRegistionTime() {
		return registionTime;
	}

	public void setRegistionTime(long registionTime) {
		this.registionTime = registionTime;
	}

	public int getType() {
		return type;
	}

	/**
	 * Any int is stored here, not only the documented codes 1 to 3.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public String getServiceTel() {
		return serviceTel;
	}

	public void setServiceTel(String serviceTel) {
		this.serviceTel = serviceTel;
	}

	public String getDetial() {
		return detial;
	}

	public void setDetial(String detial) {
		this.detial = detial;
	}

	/**
	 * Returns the stored list itself, which is null until a list is set.
	 */
	public List<FeeOptions> getFeeOptionsesList() {
		return feeOptionsesList;
	}

	public void setFeeOptionsesList(List<FeeOptions> feeOptionsesList) {
		this.feeOptionsesList = feeOptionsesList;
	}

	public List<RegistionOptions> getRegistionOptionsList() {
		return registionOptionsList;
	}

	public void setRegistionOptionsList(
			List<RegistionOptions> registionOptionsList) {
		this.registionOptionsList = registionOptionsList;
	}

	/**
	 * isOnlineEvent is a separate flag and is not derived from type.
	 */
	public boolean isOnlineEvent() {
		return isOnlineEvent;
	}

	public void setOnlineEvent(boolean isOnlineEvent) {
		this.isOnlineEvent = isOnlineEvent;
	}

	public int getRefundType() {
		return refundType;
	}

	public void setRefundType(int refundType) {
		this.refundType = refundType;
	}

	public int getRefundDays() {
		return refundDays;
	}

	/**
	 * Nothing here ties this value to refundType or forces it to 0 for other refund types.
	 */
	public void setRefundDays(int refundDays) {
		this.refundDays = refundDays;
	}

	public int getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(int publishTime) {
		this.publishTime = publishTime;
	}

	public int getPublisherId() {
		return publisherId;
	}

	public void setPublisherId(int publisherId) {
		this.publisherId = publisherId;
	}

	public int getPublisherIcon() {
		return publisherIcon;
	}

	/**
	 * The publisher's avatar is held as an int id, not as an image path.
	 */
	public void setPublisherIcon(int publisherIcon) {
		this.publisherIcon = publisherIcon;
	}

	public String getPublisherName() {
		return publisherName;
	}

	public void setPublisherName(String publisherName) {
		this.publisherName = publisherName;
	}

}
