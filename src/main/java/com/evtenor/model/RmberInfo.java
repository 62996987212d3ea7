package com.evtenor.model;

import com.evtenor.dao.model.ContactUserModelV2;

import java.util.List;

/**
 * 添加成员时选中的联系人, 以 Gson 转成 json 保存
 */
public class RmberInfo {
	private List<ContactUserModelV2> array;

	public void setArray(List<ContactUserModelV2> array) {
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
