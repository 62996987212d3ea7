/*
 * A serializable pair of a notification type string and a numeric type value with plain accessors;
 * BaseColumns adds only its _ID and _COUNT constants.
 */
package com.evtenor.model;

import android.provider.BaseColumns;

import java.io.Serializable;

public class NotifyTypeModel implements BaseColumns,Serializable {
	private static final long serialVersionUID = 1L;
	private String NotifyType;
	private int NumNotifyType;
	
	public int getNumNotifyType() {
		return NumNotifyType;
	}
	public void setNumNotifyType(int numNotifyType) {
		NumNotifyType = numNotifyType;
	}
	public String getNotifyType() {
		return NotifyType;
	}
	public void setNotifyType(String notifyType) {
			NotifyType = notifyType;
	}

}
