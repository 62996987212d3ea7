/*
 * Event that carries the edited baby photo along with an event id.
 */
package com.evtenor.event;

import com.evtenor.dao.model.BabyPhotoInfoModel;

/**
 * 照片描述修改完成的事件，带修改后的照片
 */
public class BabyMonthUpdateDescriptionEvent extends Event {

	private BabyPhotoInfoModel model;

	public BabyMonthUpdateDescriptionEvent(BabyPhotoInfoModel model, short id) {
		super(id);
		this.model = model;
	}

	public BabyPhotoInfoModel getModel() {
		return model;
	}
}
