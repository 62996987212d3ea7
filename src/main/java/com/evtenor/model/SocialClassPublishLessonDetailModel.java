/*
 * Holds the details of one lesson as its publisher sees them: the name, start and end time,
 * allowed count, duration and age range. lessonId can be set but not read here.
 */
package com.evtenor.model;

/**
 * 发布者查看的一节课的详情
 */
public class SocialClassPublishLessonDetailModel {
	private int lessonId;
	private String lessonName;
	/**
	 * duration is stored on its own rather than computed from startTime and endTime, so nothing
	 * here keeps the three consistent.
	 */
	private int startTime;
	private int endTime;
	private int allowedCount;
	// 分钟
	private int duration;
	// 适合年龄
	private String lessonLimit;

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

	public int getEndTime() {
		return endTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	public int getAllowedCount() {
		return allowedCount;
	}

	public void setAllowedCount(int allowedCount) {
		this.allowedCount = allowedCount;
	}

	public int getDuration() {
		return duration;
	}

	/**
	 * For a lesson of one and a half hours, pass 90.
	 */
	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getLessonLimit() {
		return lessonLimit;
	}

	public void setLessonLimit(String lessonLimit) {
		this.lessonLimit = lessonLimit;
	}
}
