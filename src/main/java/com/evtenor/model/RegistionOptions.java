/*
 * Describes one sign-up item of an activity. title and answer can be read and set; type and keyId
 * can only be set. It is Serializable with version 1, so it can be passed whole.
 */
package com.evtenor.model;

import java.io.Serializable;

/**
 * 活动的一个报名项, answer 是报名人填写的内容
 */
public class RegistionOptions implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private int type;
	private int keyId;
	private String answer;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setKeyId(int keyId) {
		this.keyId = keyId;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}
}
