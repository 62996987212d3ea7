/*
 * Groups one month's baby photo records under an integer position, with an optional text
 * description, so that they can be passed around as one Serializable object.
 */
package com.evtenor.model;

import com.evtenor.dao.model.BabyPhotoInfoModel;

import java.io.Serializable;
import java.util.List;

public class BabyMonthInfo implements Serializable{
    private int position;
    private List<BabyPhotoInfoModel> mListBaby;
    private String descr;

    /**
     * The constructor fills only the position and the list, so descr stays null until setDescr is
     * called.
     */
    public BabyMonthInfo(int position, List<BabyPhotoInfoModel> mListBaby) {
        this.position = position;
        // The caller's list reference is stored as is, so later changes to that list show through
        // getmListBaby.
        this.mListBaby = mListBaby;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public List<BabyPhotoInfoModel> getmListBaby() {
        return mListBaby;
    }

    public void setmListBaby(List<BabyPhotoInfoModel> mListBaby) {
        this.mListBaby = mListBaby;
    }

	public String getDescr() {
		return descr;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}
    
}
