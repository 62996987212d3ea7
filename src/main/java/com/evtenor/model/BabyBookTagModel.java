/*
 * Plain bean for a tag: id, name, anchor, and a selection flag that starts false.
 */
package com.evtenor.model;

/**
 * 宝宝书的标签, isSelected 记录给照片打标签时是否选中
 */
public class BabyBookTagModel {
	private int tagId;
	private String tagName;
	/**
	 * Tag anchor has only a setter, so it cannot be read back through this class.
	 */
	private int tagAnchor;
	private boolean isSelected;

	public int getTagId() {
		return tagId;
	}

	public void setTagId(int tagId) {
		this.tagId = tagId;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public void setTagAnchor(int tagAnchor) {
		this.tagAnchor = tagAnchor;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
