/*
 * Holds one news item as four plain fields. newsId has only a setter, so code that reads an item
 * back works from time, url and title alone.
 */
package com.evtenor.model;

/**
 * 学校简介页的一条新闻, time 是毫秒时间戳的字符串, url 是新闻id
 */
public class KindergartenNewsEntity {
	private int newsId;
	private String time;
	private String url;
	private String title;

	public void setNewsId(int newsId) {
		this.newsId = newsId;
	}

	public String getTime() {
		return time;
	}

	/**
	 * Kept as a string, so callers must parse it to a number before formatting a date.
	 */
	public void setTime(String time) {
		this.time = time;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
