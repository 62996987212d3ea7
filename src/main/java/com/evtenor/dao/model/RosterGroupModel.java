/*
 * Describes one row of roster_group_table in SQLite and, in memory, a group that holds a list of
 * RosterModel entries. The index constants name positions in COLUMN_NAME, and CREATE_SQL is built
 * from that array, so constants, array and SQL stay in step only while they are edited together.
 * Fields with no column, such as the expand, check and has* flags, exist only on the object.
 */
package com.evtenor.dao.model;

import android.provider.BaseColumns;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RosterGroupModel implements BaseColumns,Serializable {
    public static final String TABLE_NAME = "roster_group_table";
    public static final int ID = 0;
    public static final int GROUP_ID = 1;
    public static final int GROUP_NAME = 2;
    public static final int STATE_MARK = 3;
    public static final int GROUP_TYPE = 4;
    public static final int LIST_MARK = 5;
    /**
     * Order matters: each index constant above must equal the position of its name here, so
     * COLUMN_NAME[GROUP_TYPE] is "group_type". The trailing comma after the last entry is legal
     * Java and adds no element, so the array has six names.
     */
    public static final String[] COLUMN_NAME = {
            _ID,
            "rosterGroupId",
            "rosterGroupName",
            "rosterGroupStateMark",
            "group_type",
            "list_Mark",
    };
    /**
     * Produces CREATE TABLE IF NOT EXISTS roster_group_table(_id INTEGER PRIMARY KEY,rosterGroupId
     * INTEGER,...,list_Mark INTEGER); where _id comes from BaseColumns. Because of IF NOT EXISTS,
     * running it on a database that already has the table changes nothing.
     */
    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "+ TABLE_NAME+"(" +
            COLUMN_NAME[ID]+" INTEGER PRIMARY KEY,"+
            COLUMN_NAME[GROUP_ID]+" INTEGER,"+
            COLUMN_NAME[GROUP_NAME]+" TEXT,"+
            COLUMN_NAME[STATE_MARK]+" INTEGER,"+
            COLUMN_NAME[GROUP_TYPE]+" INTEGER,"+
            COLUMN_NAME[LIST_MARK]+" INTEGER"+
            ");";

    private int rosterGroupId;
    private String rosterGroupName;
    private int rosterGroupStateMark;
    private boolean isExpend;
    private List<RosterModel> user_info = null;
    /**
     * Public as well as reachable through isChecked and setChecked; both paths read and write this
     * same field.
     */
    public boolean isChecked=false;
    private boolean hasName;
    private boolean hasRosterGroupId;
    private int groupType;
    private boolean hasRosterGroupType;
    private int listMark;
    private boolean contextId;
    private boolean cbGone;

    /**
     * Leaves user_info null, so getChildCount and getSingleContant throw NullPointerException
     * until setUser_info supplies a list.
     */
    public RosterGroupModel(){}
    public RosterGroupModel(String rosterGroupName){
        this.rosterGroupName=rosterGroupName;
        // A fresh empty list, so getChildCount returns 0 at once.
        user_info=new ArrayList<>();
    }

    public RosterGroupModel(String rosterGroupName, List<RosterModel> user_info){
        this.rosterGroupName=rosterGroupName;
        // Keeps the caller's list itself, not a copy, so later changes by either side show through
        // getChildCount and getSingleContant.
        this.user_info=user_info;
    }
    public int getChildCount(){
        return user_info.size();
    }

    /**
     * Delegates to List.get, so position must lie in 0 to getChildCount() - 1; otherwise the list
     * throws IndexOutOfBoundsException.
     */
    public RosterModel getSingleContant(int position){
        return user_info.get(position);
    }

    public List<RosterModel>getUser_info() {
        return user_info;
    }

    public void setUser_info(List<RosterModel> user_info) {
        this.user_info = user_info;
    }

    public int getRosterGroupId() {
        return rosterGroupId;
    }

    public void setRosterGroupId(int rosterGroupId) {
        this.rosterGroupId = rosterGroupId;
    }

    public String getRosterGroupName() {
        return rosterGroupName;
    }

    public void setRosterGroupName(String rosterGroupName) {
        this.rosterGroupName = rosterGroupName;
    }

    public int getRosterGroupStateMark() {
        return rosterGroupStateMark;
    }

    public void setRosterGroupStateMark(int rosterGroupStateMark) {
        this.rosterGroupStateMark = rosterGroupStateMark;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isExpend() {
        return isExpend;
    }

    public void setExpend(boolean expend) {
        isExpend = expend;
    }

    public boolean isHasName() {
        return hasName;
    }

    public void setHasName(boolean hasName) {
        this.hasName = hasName;
    }

    public boolean isHasRosterGroupId() {
        return hasRosterGroupId;
    }

    public void setHasRosterGroupId(boolean hasRosterGroupId) {
        this.hasRosterGroupId = hasRosterGroupId;
    }
    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public boolean isHasRosterGroupType() {
        return hasRosterGroupType;
    }

    public void setHasRosterGroupType(boolean hasRosterGroupType) {
        this.hasRosterGroupType = hasRosterGroupType;
    }

    public int getListMark() {
        return listMark;
    }

    public void setListMark(int listMark) {
        this.listMark = listMark;
    }

    public boolean isContextId() {
        return contextId;
    }

    public void setContextId(boolean contextId) {
        this.contextId = contextId;
    }

    public boolean isCbGone() {
        return cbGone;
    }

    public void setCbGone(boolean cbGone) {
        this.cbGone = cbGone;
    }
}
