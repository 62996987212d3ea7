/*
 * A named group of ContantEntity items with isChecked and isExpend flags, read by index through
 * getChildCount and getSingleContant. Only the one-argument constructor creates a new list; the
 * no-argument constructor leaves it null until setUser_info is called, and the two-argument
 * constructor keeps the caller's list itself, so later changes on either side show on both.
 */
package com.evtenor.model;

import java.util.ArrayList;
import java.util.List;

public class GroupSortsEntity {
	//组id
    private String groupId;
    //组标题，显示在表头
    private String groupName;
    private boolean isChecked;
    private boolean isExpend;
    //分类下的联系人
    private List<ContantEntity> user_info=null;

    public GroupSortsEntity(){}

    public GroupSortsEntity(String groupName){
        this.groupName=groupName;
        user_info=new ArrayList<ContantEntity>();
    }

    public GroupSortsEntity(String groupName,List<ContantEntity> user_info){
        this.groupName=groupName;
        this.user_info=user_info;
    }
    
    public boolean isExpend() {
		return isExpend;
	}

	public void setExpend(boolean isExpend) {
		this.isExpend = isExpend;
	}

	/**
	 * Throws NullPointerException while the list is still null, as after the no-argument
	 * constructor; getSingleContant also throws for an index outside 0 to size minus 1.
	 */
	public int getChildCount(){
        return user_info.size();
    }

    public ContantEntity getSingleContant(int num){
        return user_info.get(num);
    }

    public List<ContantEntity> getUser_info(){
        return user_info;
    }

    public void setUser_info(List<ContantEntity> user_info) {
        this.user_info = user_info;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
