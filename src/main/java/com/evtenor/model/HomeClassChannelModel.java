/*
 * A serializable channel record holding an id, a name, an int logo value, a description and a
 * ranking, plus the HomeClassCourseModel entries that belong to it. The accessors store and return
 * the list reference as given, with no copy, so a caller who edits the returned list changes this
 * channel.
 */
package com.evtenor.model;

import java.io.Serializable;
import java.util.List;

public class HomeClassChannelModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private int		channelId;
	private String channelName;
	private int channelLogo;
	private String ChannelDesc;
	private int ChannelRanking;
	/**
	 * Null until setCourses is called.
	 */
	private List<HomeClassCourseModel> courses;
	public int getChannelId() {
		return channelId;
	}
	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}
	public String getChannelName() {
		return channelName;
	}
	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}
	public int getChannelLogo() {
		return channelLogo;
	}
	public void setChannelLogo(int channelLogo) {
		this.channelLogo = channelLogo;
	}
	public String getChannelDesc() {
		return ChannelDesc;
	}
	public void setChannelDesc(String channelDesc) {
		ChannelDesc = channelDesc;
	}
	public int getChannelRanking() {
		return ChannelRanking;
	}
	public void setChannelRanking(int channelRanking) {
		ChannelRanking = channelRanking;
	}
	public List<HomeClassCourseModel> getCourses() {
		return courses;
	}
	public void setCourses(List<HomeClassCourseModel> courses) {
		this.courses = courses;
	}

}
