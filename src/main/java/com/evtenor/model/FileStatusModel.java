/*
 * A serializable record of progress through a file split into bulks: the total bulk count as a
 * long and the current bulk's index, MD5 value and position as ints, each with a plain getter and
 * setter. Implementing BaseColumns adds only its _ID and _COUNT column-name constants.
 */
package com.evtenor.model;

import android.provider.BaseColumns;

import java.io.Serializable;

public class FileStatusModel implements BaseColumns,Serializable 
{
	private static final long serialVersionUID = -3312136584994169449L;
	private long totalBulks;
	private int curBulk;
	private int curBulkMD5;
	private int curBulkPosition;
	public long getTotalBulks() {
		return totalBulks;
	}
	public void setTotalBulks(long totalBulks) {
		this.totalBulks = totalBulks;
	}
	public int getCurBulk() {
		return curBulk;
	}
	public void setCurBulk(int curBulk) {
		this.curBulk = curBulk;
	}
	public int getCurBulkMD5() {
		return curBulkMD5;
	}
	public void setCurBulkMD5(int curBulkMD5) {
		this.curBulkMD5 = curBulkMD5;
	}
	public int getCurBulkPosition() {
		return curBulkPosition;
	}
	public void setCurBulkPosition(int curBulkPosition) {
		this.curBulkPosition = curBulkPosition;
	}
	
}
