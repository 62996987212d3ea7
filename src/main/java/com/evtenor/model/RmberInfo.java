/*
 * Wraps the chosen contacts as a list of name and userId pairs. Every member is a setter, so the
 * object is only filled and then handed on, never read through accessors here.
 */
package com.evtenor.model;


import java.util.List;

/**
 * 添加成员时选中的联系人, 以 Gson 转成 json 保存
 */
public class RmberInfo {
	private List<Array> array;

	public void setArray(List<Array> array) {
		this.array = array;
	}

	/**
	 * 列表中选中的一个成员
	 */
	public static class Array {
		private String name;
		private String userId;

		public void setName(String name) {
			this.name = name;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}
	}
}
