package com.evtenor.adapter;

import android.content.Context;

/**
 * 考勤卡列表: the attendance screen lists the same card rows (card number and relation) as the
 * card management list.
 */
public class AttendanceAdapter extends MyKqCardAdapter {

	public AttendanceAdapter(Context context) {
		super(context);
	}
}
