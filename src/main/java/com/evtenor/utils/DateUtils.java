/*
 * Formats and parses in the device's default time zone and locale, building a new SimpleDateFormat
 * on every call, so no formatter is shared between calls or threads. Methods that take seconds
 * multiply by 1000 before formatting. Methods that take milliseconds pass the value through
 * unchanged.
 */
package com.evtenor.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化。服务器给的时间（活动、订单、课时、评论、账单、系统消息）是秒，
 * 照片和聊天时间是毫秒，各方法注明单位。时间选择框与比较都用 "yyyy-MM-dd HH:mm"。
 */
public class DateUtils {

	private static final String MINUTE = "yyyy-MM-dd HH:mm";
	private static final String DAY = "yyyy-MM-dd";

	private static String format(String pattern, long millis) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
	}

	public static Date getNow() {
		return new Date();
	}

	/**
	 * 当前时间，"yyyy-MM-dd HH:mm"
	 */
	public static String getNowString() {
		return format(MINUTE, System.currentTimeMillis());
	}

	/**
	 * 今天，"yyyy-MM-dd"
	 */
	public static String getStringDateShort() {
		return format(DAY, System.currentTimeMillis());
	}

	/**
	 * 比较两个 "yyyy-MM-dd HH:mm" 时间：first 早于 second 为负，相同为 0，晚于为正
	 */
	public static int getCompareToTime(String first, String second) {
		SimpleDateFormat sdf = new SimpleDateFormat(MINUTE, Locale.getDefault());
		try {
			return sdf.parse(first).compareTo(sdf.parse(second));
		} catch (ParseException e) {
			e.printStackTrace();
			// If either string fails to parse, falls back to comparing the raw strings character
			// by character. The sign still follows the same convention, but it is no longer a time
			// comparison.
			return first.compareTo(second);
		}
	}

	/**
	 * "yyyy-MM-dd HH:mm" 转秒
	 */
	public static long getLongTime(String time) throws ParseException {
		// The pattern stops at minutes, so the result is always a whole minute in seconds. Bad
		// input throws ParseException instead of returning a default.
		return new SimpleDateFormat(MINUTE, Locale.getDefault()).parse(time).getTime() / 1000;
	}

	/**
	 * "yyyy-MM-dd" 转秒
	 */
	public static long getSocialClassLongTime(String time) throws ParseException {
		// Gives midnight at the start of that day, in the default time zone, in seconds.
		return new SimpleDateFormat(DAY, Locale.getDefault()).parse(time).getTime() / 1000;
	}

	/**
	 * 秒转日期 "yyyy-MM-dd"
	 */
	public static String getLongToDay(long seconds) {
		return format(DAY, seconds * 1000);
	}

	/**
	 * 毫秒转 "yyyy-MM-dd"（按天分组的键）
	 */
	public static String getLongToDate(long millis) {
		return format(DAY, millis);
	}

	/**
	 * 秒转 "MM-dd HH:mm"
	 */
	public static String getLongToSysMsgTime(long seconds) {
		return format("MM-dd HH:mm", seconds * 1000);
	}

	/**
	 * 秒转 "yyyy-MM-dd HH:mm"（调用方按前 10 位取日期、后 5 位取时间）
	 */
	public static String getLongToSysMsgDate(long seconds) {
		return format(MINUTE, seconds * 1000);
	}

	/**
	 * 聊天消息毫秒转 "yyyy-MM-dd HH:mm"
	 */
	public static String getLongToChannelDate(long millis) {
		return format(MINUTE, millis);
	}

	/**
	 * 毫秒数字串转 "yyyy-MM-dd HH:mm"
	 */
	public static String strToDateString(String millis) {
		// Throws NumberFormatException when the text is not a decimal long.
		return format(MINUTE, Long.parseLong(millis));
	}

	/**
	 * 秒转 "yyyy-MM-dd HH:mm"
	 */
	public static String getSocialClassOrderDetailTime(long seconds) {
		return format(MINUTE, seconds * 1000);
	}

	/**
	 * 秒转 "yyyy-MM-dd"
	 */
	public static String getSocialClassCommentTime(long seconds) {
		return format(DAY, seconds * 1000);
	}

	/**
	 * 秒转 "yyyy-MM-dd"
	 */
	public static String getAlubmOrderTime(long seconds) {
		return format(DAY, seconds * 1000);
	}

	/**
	 * 秒转 "yyyy-MM-dd HH:mm"
	 */
	public static String getAlubmOrderCreateTime(long seconds) {
		return format(MINUTE, seconds * 1000);
	}
}
