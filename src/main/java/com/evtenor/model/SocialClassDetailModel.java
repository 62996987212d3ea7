/*
 * A serializable detail record for one course: id, title, description, banner id, ranking,
 * capacity, duration, content, phone and comment count, the sponsor's id, name, home URL,
 * description and VR URL, a favourite flag, and lesson and tag lists typed with nested classes of
 * HfProtocol.GetActivityDetailsRes. The lists hold those protocol types directly, so writing an
 * instance out with Java serialization works only if those classes and the list implementations
 * are serializable. Every field has a plain getter and setter with no validation.
 */
package com.evtenor.model;

import cn.velvodex.protocol.HfProtocol;

import java.io.Serializable;
import java.util.List;

public class SocialClassDetailModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private int                 courseId;
	private String               courseTitle;
	private String               courseDesc;
	/**
	 * An int, not an image URL; this class does not say how it maps to an image.
	 */
	private int                 courseBannerId;
	private int                 courseRanking;
	/**
	 * Capacity and counts are plain ints with no range check, so negative values are stored as
	 * given.
	 */
	private int                 courseCapacity;
	/**
	 * This class fixes no unit for the duration.
	 */
	private int                 courseDuration;
	private String               courseContent;
	private String               courseTel;
	private int                 commentCount;
	private int                 sponsorId ;                 
	private String               sponsorName  ;           
	/**
	 * The sponsor URLs are raw strings; nothing here parses or validates them.
	 */
	private String               sponsorHomeUrl;      
	private String               sponsorDesc ;              
	private String               sponsorVrUrl;   
	/**
	 * Both lists are stored and returned by reference, so edits made through a getter change this
	 * object's list, and both are null until set.
	 */
	private List<HfProtocol.GetActivityDetailsRes.Lesson>   lessonList;
	private List<HfProtocol.GetActivityDetailsRes.Tag>         sponsorTagList;      
	/**
	 * Defaults to false and changes only through setbFavourite.
	 */
	private boolean          bFavourite;
	public int getCourseId() {
		return courseId;
	}
	public void setCourseId(int courseId) {
		this.courseId = courseId;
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
	public int getCourseBannerId() {
		return courseBannerId;
	}
	public void setCourseBannerId(int courseBannerId) {
		this.courseBannerId = courseBannerId;
	}
	public int getCourseRanking() {
		return courseRanking;
	}
	public void setCourseRanking(int courseRanking) {
		this.courseRanking = courseRanking;
	}
	public int getCourseCapacity() {
		return courseCapacity;
	}
	public void setCourseCapacity(int courseCapacity) {
		this.courseCapacity = courseCapacity;
	}
	public int getCourseDuration() {
		return courseDuration;
	}
	public void setCourseDuration(int courseDuration) {
		this.courseDuration = courseDuration;
	}
	public String getCourseContent() {
		return courseContent;
	}
	public void setCourseContent(String courseContent) {
		this.courseContent = courseContent;
	}
	public String getCourseTel() {
		return courseTel;
	}
	public void setCourseTel(String courseTel) {
		this.courseTel = courseTel;
	}
	public int getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
	public int getSponsorId() {
		return sponsorId;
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
	public String getSponsorHomeUrl() {
		return sponsorHomeUrl;
	}
	public void setSponsorHomeUrl(String sponsorHomeUrl) {
		this.sponsorHomeUrl = sponsorHomeUrl;
	}
	public String getSponsorDesc() {
		return sponsorDesc;
	}
	public void setSponsorDesc(String sponsorDesc) {
		this.sponsorDesc = sponsorDesc;
	}
	public String getSponsorVrUrl() {
		return sponsorVrUrl;
	}
	public void setSponsorVrUrl(String sponsorVrUrl) {
		this.sponsorVrUrl = sponsorVrUrl;
	}
	public List<HfProtocol.GetActivityDetailsRes.Lesson> getLessonList() {
		return lessonList;
	}
	public void setLessonList(List<HfProtocol.GetActivityDetailsRes.Lesson> lessonList) {
		this.lessonList = lessonList;
	}
	public List<HfProtocol.GetActivityDetailsRes.Tag> getSponsorTagList() {
		return sponsorTagList;
	}
	public void setSponsorTagList(List<HfProtocol.GetActivityDetailsRes.Tag> sponsorTagList) {
		this.sponsorTagList = sponsorTagList;
	}
	public boolean isbFavourite() {
		return bFavourite;
	}
	public void setbFavourite(boolean bFavourite) {
		this.bFavourite = bFavourite;
	}
	
}
