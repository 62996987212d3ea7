/*
 * Summarizes one lesson owned by its publisher. lessonId, lessonName, startTime and allowedCount
 * can be read back; endTime and sponsorId can only be set.
 */
package com.evtenor.model;

/**
 * 发布者自己的一节课
 */
public class SocialClassPublishLessonModel {
	private int lessonId;
	private String lessonName;
	private int startTime;
	private int endTime;
	private int allowedCount;
	private int sponsorId;

	public int getLessonId() {
		return lessonId;
	}

	public void setLessonId(int lessonId) {
		this.lessonId = lessonId;
	}

	public String getLessonName() {
		return lessonName;
	}

	public void setLessonName(String lessonName) {
		this.lessonName = lessonName;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	/**
	 * Stored without comparing it to startTime, so an end time before the start is accepted.
	 */
	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	public int getAllowedCount() {
		return allowedCount;
	}

	public void setAllowedCount(int allowedCount) {
		this.allowedCount = allowedCount;
	}

	public void setSponsorId(int sponsorId) {
		this.sponsorId = sponsorId;
	}
}
