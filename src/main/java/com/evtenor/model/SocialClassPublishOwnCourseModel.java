/*
 * Adapts a publisher's own course to the picker view through IPickerViewData. The picker takes its
 * text from courseName and its id from courseId; the sponsor fields are write-only.
 */
package com.evtenor.model;

import com.evtenor.view.pickerview.model.IPickerViewData;

/**
 * 发布者自己的课程, 发布课时时在选择器里按课程名列出
 */
public class SocialClassPublishOwnCourseModel implements IPickerViewData {
	private int courseId;
	private String courseName;
	private int sponsorId;
	private String sponsorName;

	public int getCourseId() {
		return courseId;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public void setSponsorId(int sponsorId) {
		this.sponsorId = sponsorId;
	}

	public void setSponsorName(String sponsorName) {
		this.sponsorName = sponsorName;
	}

	@Override
	public String getPickerViewText() {
		// Returns null until setCourseName is called.
		return courseName;
	}

	@Override
	public Integer getPickerViewId() {
		// Autoboxes courseId, so the result is never null; it is 0 before setCourseId is called.
		return courseId;
	}
}
