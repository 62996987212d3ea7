/*
 * Describes one row of roster_table and carries extra in-memory flags. COLUMN_NAME lists ten
 * column names, the index constants point into it, and CREATE_SQL is assembled from the array in
 * that order. The has*, isChecked and result booleans have no column and persist only on the
 * object or through its Java serialization; in this class they change only through their setters.
 */
package com.evtenor.dao.model;

import android.provider.BaseColumns;

import java.io.Serializable;

public class RosterModel implements BaseColumns,Serializable {

    /**
     * Nothing in this class converts between RosterType and the int type field.
     */
    public enum RosterType{
        ROSTER_NORMAL,ROSTER_BUSINESS
    }

    public static final String TABLE_NAME = "roster_table";
    public static final int ID = 0;
    public static final int USER_ID = 1;
    public static final int NAME = 2;
    public static final int TYPE = 3;
    public static final int GROUP_ID = 4;
    public static final int ICON_URL = 5;
    public static final int ROSTER_MARK = 6;
    public static final int ROSTER_ID = 7;
    public static final int GROUP_MARK = 8;
    public static final int GROUP_TYPE = 9;
    /**
     * Entry order must match the index constants, so COLUMN_NAME[ICON_URL] is "icon_url" and
     * COLUMN_NAME[GROUP_TYPE] is "group_type"; inserting a name in the middle shifts every later
     * index and breaks CREATE_SQL along with any lookup by these constants.
     */
    public static final String[] COLUMN_NAME = {
            _ID,
            "user_Id",
            "name",
            "type",
            "group_Id",
            "icon_url",
            "roster_mark",
            "roster_id",
            "group_mark",
            "group_type"
    };
    /**
     * Yields CREATE TABLE IF NOT EXISTS roster_table(_id INTEGER PRIMARY KEY,user_Id INTEGER,name
     * TEXT,...,group_type INTEGER); only the last column omits the trailing comma, so the closing
     * parenthesis follows it directly. A table already present is left unchanged.
     */
    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+"(" +
            COLUMN_NAME[ID]+" INTEGER PRIMARY KEY,"+
            COLUMN_NAME[USER_ID]+" INTEGER,"+
            COLUMN_NAME[NAME]+" TEXT,"+
            COLUMN_NAME[TYPE]+" INTEGER,"+
            COLUMN_NAME[GROUP_ID]+" INTEGER,"+
            COLUMN_NAME[ICON_URL]+" TEXT,"+
            COLUMN_NAME[ROSTER_MARK]+" INTEGER,"+
            COLUMN_NAME[ROSTER_ID]+" INTEGER,"+
            COLUMN_NAME[GROUP_MARK]+" INTEGER,"+
            COLUMN_NAME[GROUP_TYPE]+" INTEGER"+
            ");";

    /**
     * userId, name, type, groupId, iconUrl, rosterMark, rosterId, groupMark and groupType mirror
     * the nine non-key columns; the _id key itself has no field here.
     */
    private int userId;
    private String name;
    private int type;
    private int groupId;
    private String iconUrl;
    private int rosterMark;
    /**
     * isChecked and result, like the has* flags below, have no column.
     */
    private boolean isChecked;
    private boolean result;
    private boolean hasUserId;
    private boolean hasUserName;
    private boolean hasIconUrl;
    private int rosterId;
    private int groupMark;
    private int groupType;
    private boolean hasRosterId;
    private boolean hasRosterGroupId;
    private boolean hasRosterMark;
    private boolean hasRosterType;
    private boolean hasGroupType;



    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getRosterMark() {
        return rosterMark;
    }

    public void setRosterMark(int rosterMark) {
        this.rosterMark = rosterMark;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isHasUserId() {
        return hasUserId;
    }

    public void setHasUserId(boolean hasUserId) {
        this.hasUserId = hasUserId;
    }

    public boolean isHasUserName() {
        return hasUserName;
    }

    public void setHasUserName(boolean hasUserName) {
        this.hasUserName = hasUserName;
    }

    public boolean isHasIconUrl() {
        return hasIconUrl;
    }

    public void setHasIconUrl(boolean hasIconUrl) {
        this.hasIconUrl = hasIconUrl;
    }
    public int getRosterId() {
        return rosterId;
    }

    public void setRosterId(int rosterId) {
        this.rosterId = rosterId;
    }

    public int getGroupMark() {
        return groupMark;
    }

    public void setGroupMark(int groupMark) {
        this.groupMark = groupMark;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public boolean isHasRosterId() {
        return hasRosterId;
    }

    public void setHasRosterId(boolean hasRosterId) {
        this.hasRosterId = hasRosterId;
    }

    public boolean isHasRosterGroupId() {
        return hasRosterGroupId;
    }

    public void setHasRosterGroupId(boolean hasRosterGroupId) {
        this.hasRosterGroupId = hasRosterGroupId;
    }

    public boolean isHasRosterMark() {
        return hasRosterMark;
    }

    public void setHasRosterMark(boolean hasRosterMark) {
        this.hasRosterMark = hasRosterMark;
    }

    public boolean isHasRosterType() {
        return hasRosterType;
    }

    public void setHasRosterType(boolean hasRosterType) {
        this.hasRosterType = hasRosterType;
    }

    public boolean isHasGroupType() {
        return hasGroupType;
    }

    public void setHasGroupType(boolean hasGroupType) {
        this.hasGroupType = hasGroupType;
    }
}
