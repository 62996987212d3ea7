/*
 * A serializable lesson record: title, id, int logo value, description, duration, play count,
 * flags, audio and video URLs and a separate course duration, together with an isSelected flag.
 * Every field has a direct getter and setter with no validation.
 */
package com.evtenor.model;

import java.io.Serializable;

public class HomeClassHourModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String lessonTitle;
	private int lessonId;
	private int lessonLogo;
	private String lessonDesc;
	private int lessonDuration;
	private int   plays;
	/**
	 * Stored as one int; nothing in this class gives meaning to its bits or values.
	 */
	private int   flags;
	/**
	 * The audio and video URLs are independent strings, so a lesson may have either, both or
	 * neither set.
	 */
	private String audioUrl;
	private String videoUrl;
	/**
	 * Kept apart from lessonDuration; nothing here links the two values or checks one against the
	 * other.
	 */
	private int courseDurations;
	//是否被选择
	private boolean isSelected;
	
	public String getLessonTitle() {
		return lessonTitle;
	}
	public void setLessonTitle(String lessonTitle) {
		this.lessonTitle = lessonTitle;
	}
	public int getLessonId() {
		return lessonId;
	}
	public void setLessonId(int lessonId) {
		this.lessonId = lessonId;
	}
	public int getLessonLogo() {
		return lessonLogo;
	}
	public void setLessonLogo(int lessonLogo) {
		this.lessonLogo = lessonLogo;
	}
	public String getLessonDesc() {
		return lessonDesc;
	}
	public void setLessonDesc(String lessonDesc) {
		this.lessonDesc = lessonDesc;
	}
	public int getLessonDuration() {
		return lessonDuration;
	}
	public void setLessonDuration(int lessonDuration) {
		this.lessonDuration = lessonDuration;
	}
	public int getPlays() {
		return plays;
	}
	public void setPlays(int plays) {
		this.plays = plays;
	}
	public int getFlags() {
		return flags;
	}
	public void setFlags(int flags) {
		this.flags = flags;
	}
	public String getAudioUrl() {
		return audioUrl;
	}
	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}
	public String getVideoUrl() {
		return videoUrl;
	}
	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
	public boolean isSelected() {
		return isSelected;
	}
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	public int getCourseDurations() {
		return courseDurations;
	}
	public void setCourseDurations(int courseDurations) {
		this.courseDurations = courseDurations;
	}
}
