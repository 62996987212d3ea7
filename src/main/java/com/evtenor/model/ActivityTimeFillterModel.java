/*
 * Plain bean holding a start and end time as longs; nothing checks that the start comes before the
 * end.
 */
package com.evtenor.model;

/**
 * 社会课堂筛选用的时间段
 */
public class ActivityTimeFillterModel {
	private long startTime;
	private long endTime;

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
}
