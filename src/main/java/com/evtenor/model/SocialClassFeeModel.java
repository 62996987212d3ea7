/*
 * A serializable fee option for a course with an id, an int price, a label, a selected count and
 * an isSelected flag. The count and the flag are separate fields, so nothing keeps feeCount at 0
 * when isSelected is false.
 */
package com.evtenor.model;

import java.io.Serializable;

public class SocialClassFeeModel implements Serializable {
	private static final long serialVersionUID = 1L;
    private int feeId;
    private int	feePrice;
    private String feeLabel;
    //被选中的数量
    private int feeCount;
    private boolean isSelected;
	public String getFeeLabel() {
		return feeLabel;
	}
	public void setFeeLabel(String feeLabel) {
		this.feeLabel = feeLabel;
	}
	public int getFeeId() {
		return feeId;
	}
	public void setFeeId(int feeId) {
		this.feeId = feeId;
	}
	public int getFeePrice() {
		return feePrice;
	}
	public void setFeePrice(int feePrice) {
		this.feePrice = feePrice;
	}
	public boolean isSelected() {
		return isSelected;
	}
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	public int getFeeCount() {
		return feeCount;
	}
	public void setFeeCount(int feeCount) {
		this.feeCount = feeCount;
	}
}
