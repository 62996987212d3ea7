/*
 * Plain data holder for one home-class course, with no checks or derived values. Each field is
 * written and read through its own accessor, except teacherDesc and tags, which can be set but
 * have no getter here. It is Serializable, so an instance can be passed whole through Java
 * serialization.
 */
package com.evtenor.model;

import java.io.Serializable;
import java.util.List;

/**
 * 家庭课堂频道下的一门课程
 */
public class HomeClassCourseModel implements Serializable {
	/**
	 * Kept at 1 so that the version check does not reject data written before a compatible change
	 * to the fields.
	 */
	private static final long serialVersionUID = 1L;
	private int courseId;
	private int courseLogo;
	private String courseTitle;
	private String courseDesc;
	private int courseRanking;
	// 播放次数
	private int plays;
	// 单位分
	private int fee;
	private int flags;
	private String teacherName;
	private String teacherDesc;
	/**
	 * The setter keeps the caller's list itself rather than a copy, so later changes to that list
	 * show here.
	 */
	private List<String> tags;
	private String courseUrl;

	public int getCourseId() {
		return courseId;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public int getCourseLogo() {
		return courseLogo;
	}

	public void setCourseLogo(int courseLogo) {
		this.courseLogo = courseLogo;
	}

	public String getCourseTitle() {
		return courseTitle;
	}

	public void setCourseTitle(String courseTitle) {
		this.courseTitle = courseTitle;
	}

	public String getCourseDesc() {
		return courseDesc;
	}

	public void setCourseDesc(String courseDesc) {
		this.courseDesc = courseDesc;
	}

	public int getCourseRanking() {
		return courseRanking;
	}

	public void setCourseRanking(int courseRanking) {
		this.courseRanking = courseRanking;
	}

	public int getPlays() {
		return plays;
	}

	public void setPlays(int plays) {
		this.plays = plays;
	}

	public int getFee() {
		return fee;
	}

	/**
	 * A course priced at 19.90 yuan is stored as 1990; nothing here rejects a negative value.
	 */
	public void setFee(int fee) {
		this.fee = fee;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public void setTeacherDesc(String teacherDesc) {
		this.teacherDesc = teacherDesc;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public String getCourseUrl() {
		return courseUrl;
	}

	public void setCourseUrl(String courseUrl) {
		this.courseUrl = courseUrl;
	}
}
