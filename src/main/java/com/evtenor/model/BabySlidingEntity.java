package com.evtenor.model;

/**
 * Pairs a month label with a boolean state flag that starts out false; unlike the other models
 * here, it is not Serializable.
 */
public class BabySlidingEntity {
	private String month;
	private boolean state = false;

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public boolean isState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}

}
