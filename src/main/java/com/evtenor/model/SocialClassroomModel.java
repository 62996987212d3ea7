/*
 * Holds one course in the social-class list with its title, description, ranking, sponsor, seat
 * counts, fee options and tags. tagList holds the tag text ready to show. tagsList keeps the raw
 * server messages and, like sponsorId, can only be set and is never read here.
 */
package com.evtenor.model;

import java.util.List;

/**
 * 社会课堂列表中的一门课程
 */
public class SocialClassroomModel {
	private int activityId;
	private int bannerId;
	private String title;
	private String desc;
	private int ranking;
	private int sponsorId;
	private String sponsorName;
	private int joinedCount;
	private int totalCount;
	// 各票价, 单位分
	private List<Integer> feeList;
	// 标签文字
	private List<String> tagList;
	// 服务器返回的标签消息
	private List<?> tagsList;

	public int getActivityId() {
		return activityId;
	}

	public void setActivityId(int activityId) {
		this.activityId = activityId;
	}

	public int getBannerId() {
		return bannerId;
	}

	public void setBannerId(int bannerId) {
		this.bannerId = bannerId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getRanking() {
		return ranking;
	}

	public void setRanking(int ranking) {
		this.ranking = ranking;
	}

	public void setSponsorId(int sponsorId) {
		this.sponsorId = sponsorId;
	}

	public String getSponsorName() {
		return sponsorName;
	}

	public void setSponsorName(String sponsorName) {
		this.sponsorName = sponsorName;
	}

	public int getJoinedCount() {
		return joinedCount;
	}

	public void setJoinedCount(int joinedCount) {
		this.joinedCount = joinedCount;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public List<Integer> getFeeList() {
		return feeList;
	}

	/**
	 * The list is kept by reference, not copied; for example, [1000, 2000] offers tickets at 10.00
	 * and 20.00 yuan.
	 */
	public void setFeeList(List<Integer> feeList) {
		this.feeList = feeList;
	}

	public List<String> getTagList() {
		return tagList;
	}

	public void setTagList(List<String> tagList) {
		this.tagList = tagList;
	}

	/**
	 * Wildcard type, so nothing here can read its elements as a particular class without a cast.
	 */
	public void setTagsList(List<?> tagsList) {
		this.tagsList = tagsList;
	}
}
