/*
 * Plain bean pairing a category's numeric id with its display name, both stored as given.
 */
package com.evtenor.model;

/**
 * 社会课堂筛选用的一级或二级分类
 */
public class CategoryModel {
	private int categoryId;
	private String categoryName;

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
}
