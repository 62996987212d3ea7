/*
 * Describes one row of the contact user table, linked to a class by class_id, and follows the same
 * scheme as the other contact models: index constants into COLUMN_NAME, with CREATE_SQL built from
 * that array. It holds no presence flags, only column values plus an in-memory isChecked flag that
 * has no column.
 */
package com.evtenor.dao.model;

import android.provider.BaseColumns;

import java.io.Serializable;

public class ContactUserModelV2 implements BaseColumns, Serializable {
    public static final String TABLE_NAME = "contact_user_table";
    /**
     * USER_ID is 1 and COLUMN_NAME[1] is "user_id". In ContactUserModel the same index names
     * "userId", so constants from these two classes must not be mixed.
     */
    public static final int ID = 0;
    public static final int USER_ID = 1;
    public static final int SERVER_ANCHOR = 2;
    public static final int CLASS_ID = 3;
    public static final int SORT_LETTERS = 4;
    public static final int USER_NAME = 5;
    public static final int USER_ICON = 6;

    public static final String[] COLUMN_NAME = new String[]{BaseColumns._ID, "user_id",
            "server_anchor", "class_id", "sort_letters", "user_name", "user_icon"};

    /**
     * user_icon is an INTEGER column holding the int field userIcon, whereas ContactUserModel
     * stores a text iconUrl.
     */
    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
            COLUMN_NAME[ID] + " INTEGER PRIMARY KEY," + COLUMN_NAME[USER_ID] + " INTEGER," +
            COLUMN_NAME[SERVER_ANCHOR] + " INTEGER," + COLUMN_NAME[CLASS_ID] + " INTEGER," +
            COLUMN_NAME[SORT_LETTERS] + " TEXT," + COLUMN_NAME[USER_NAME] + " TEXT," +
            COLUMN_NAME[USER_ICON] + " INTEGER);";

    private int userId;

    private String sortLetters;

    private int serverAnchor;
    private int classId;

    private String userName;
    private int userIcon;

    /**
     * Private here, unlike in ContactClassModel and ContactSchoolModel, so it can be reached only
     * through isChecked and setChecked.
     */
    private boolean isChecked = false;

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public int getServerAnchor() {
        return serverAnchor;
    }

    public void setServerAnchor(int serverAnchor) {
        this.serverAnchor = serverAnchor;
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(int userIcon) {
        this.userIcon = userIcon;
    }

}
