/*
 * Converts between dates and second counts, and pulls the seconds out of duration text.
 */
package com.evtenor.utils;

import java.util.Date;

/**
 * 时间换算
 */
public class TimeRender {

	/**
	 * Date 转秒级时间戳
	 */
	public static int getSecondTimestamp(Date date) {
		return (int) (date.getTime() / 1000);
	}

	/**
	 * 录音时长文字（如 12 或 12"）里的秒数，没有数字时为 0
	 */
	public static long getSencond(String time) {
		// Every non-digit is removed before parsing, so "12\"" gives 12 and text with no digits
		// gives 0.
		String digits = time.replaceAll("\\D", "");
		return digits.isEmpty() ? 0 : Long.parseLong(digits);
	}
}
