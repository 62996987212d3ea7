/*
 * Holds one social-class lesson with its teacher, seat counts, start time and fee options, plus a
 * selection flag. teacherId can only be set. It is Serializable with version 1.
 */
package com.evtenor.model;

import java.io.Serializable;
import java.util.List;

/**
 * 社会课堂的一节课, isSelected 记录购票时是否选中
 */
public class SocialClassLessonModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private int lessonId;
	private String teacher;
	private int teacherId;
	private int totalCount;
	private int joinedCount;
	private int startTime;
	/**
	 * Defaults to false, so a new lesson starts unselected until setSelected(true) is called.
	 */
	private boolean isSelected;
	/**
	 * Written along with the lesson during serialization, so SocialClassFeeModel and the list
	 * implementation must both be Serializable for a lesson with a non-null feeList.
	 */
	private List<SocialClassFeeModel> feeList;

	public int getLessonId() {
		return lessonId;
	}

	public void setLessonId(int lessonId) {
		this.lessonId = lessonId;
	}

	public String getTeacher() {
		return teacher;
	}

	public void setTeacher(String teacher) {
		this.teacher = teacher;
	}

	public void setTeacherId(int teacherId) {
		this.teacherId = teacherId;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getJoinedCount() {
		return joinedCount;
	}

	public void setJoinedCount(int joinedCount) {
		this.joinedCount = joinedCount;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public List<SocialClassFeeModel> getFeeList() {
		return feeList;
	}

	public void setFeeList(List<SocialClassFeeModel> feeList) {
		this.feeList = feeList;
	}
}
