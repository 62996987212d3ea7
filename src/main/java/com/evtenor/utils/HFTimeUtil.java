/*
 * Turns millisecond timestamps into display strings in the default locale and time zone.
 * getFormatTime and getFormatData first count the calendar days between today's midnight
 * (getToday0AmMS) and the timestamp's own midnight (getDaysBefore), then choose a relative label
 * or a pattern from that count. The remaining methods each format or extract one field using a
 * fresh formatter or Calendar.
 */
package com.evtenor.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import com.evtenor.HFApplication;
import com.evtenor.activity.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 主要用于转换时间格式
 */
@SuppressLint("NewApi") public class HFTimeUtil {
	
	/**
	 * 格式化时间字符串，将毫秒数转成 昨天/前天/周几
	 * @param time : 毫秒数
	 * @return 
	 */
	@SuppressLint("NewApi")
	public static String getFormatTime(Long time){
		// 今天凌晨
		long now = getToday0AmMS();
		
		// 当前时间与就的时间差（单位为天）
		int difference = getDaysBefore(now, time);
		
		// A null time throws NullPointerException when it is unboxed for getDaysBefore. The
		// difference counts calendar days elapsed, across year boundaries. For example, with today
		// as Jan 2 and time on Dec 31, difference is 2.
		String showText = "";
		Context context = HFApplication.getContext();
		if (difference == 1) {
			showText = context.getString(R.string.yesterday); // 昨天;
		} else if (difference == 2) {
			showText = context.getString(R.string.the_day_before_yesterday); // 前天;
		} else if ((difference-1) >= 2 && difference-1 <= 6) {
			Calendar c = Calendar.getInstance(Locale.getDefault());
			c.setTime(new Date(time));
			showText = c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()); // 周几
		} else if (difference-1 <= 6 && difference >= 0){
			// Reached only for difference 0, meaning today, because 1 to 7 are taken above; shows
			// just the time.
			showText = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
		}else {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			showText = df.format(new Date(time));
		}
		
		return showText;
	}

	public static String getFormatData(Long time){
		// 今天凌晨
		long now = getToday0AmMS();

		// 当前时间与就的时间差（单位为天）
		int difference = getDaysBefore(now, time);

		String showText = "";
		// Only difference 0 passes, so today's timestamps show HH:mm and all others, future ones
		// included, show the full date and time.
		if (difference < 1 && difference >= 0) {
			showText = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
		}else {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			showText = df.format(new Date(time));
		}
		return showText;
	}
	/** 返回当天凌晨 (00:00:00) 的时间戳 */
	private static long getToday0AmMS(){
		// Starts from the current moment and zeroes every field below the day, giving local
		// midnight of today.
		Calendar todayC = Calendar.getInstance();
		
		// 时分秒设置0
		todayC.set(Calendar.HOUR_OF_DAY, 0); 
		todayC.set(Calendar.SECOND, 0); 
		todayC.set(Calendar.MINUTE, 0); 
		todayC.set(Calendar.MILLISECOND, 0);
		
		return todayC.getTimeInMillis();
	}
	
	/** 带入毫秒值（时间戳），返回当前自然年的第几天 */
	private static int getDayOfYear(long timeMS){
		Calendar c = Calendar.getInstance(Locale.getDefault());
		c.setTime(new Date(timeMS));
		// 1-based, from 1 to 366.
		return c.get(Calendar.DAY_OF_YEAR);
	}

	/** 返回 timeMS 所在日到 dayStartMS 所在日相差的自然天数 */
	private static int getDaysBefore(long dayStartMS, long timeMS){
		Calendar c = Calendar.getInstance(Locale.getDefault());
		c.setTime(new Date(timeMS));
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// Dividing by a day's length and rounding, rather than truncating, absorbs a
		// daylight-saving shift between the two midnights: 23 hours gives 0.958, which rounds to
		// 1. The result is positive for past days and negative for future ones.
		return (int) Math.round((dayStartMS - c.getTimeInMillis()) / 86400000.0);
	}
	

	public static String getDateTime(long time) {
		// A new SimpleDateFormat per call, so no formatter is shared between threads.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		return sdf.format(new Date(time));
	}
	public static String getDate(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		return sdf.format(new Date(time));
	}

	public static String getDate1(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
		return sdf.format(new Date(time));
	}
	
	public static String getDate2(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
		return sdf.format(new Date(time));
	}
	
	public static String getDay(long time) {
		// Two digits, e.g. 05 for the fifth.
		SimpleDateFormat sdf = new SimpleDateFormat("dd", Locale.getDefault());
		return sdf.format(new Date(time));
	}

	public static int getMonth(long time) {
		Calendar c = Calendar.getInstance(Locale.getDefault());
		c.setTime(new Date(time));
		// Calendar.MONTH is zero-based: January returns 0 and December 11.
		return c.get(Calendar.MONTH);
	}
	
	public static int getYear(long time) {
		Calendar c = Calendar.getInstance(Locale.getDefault());
		c.setTime(new Date(time));
		return c.get(Calendar.YEAR);
	}
}
