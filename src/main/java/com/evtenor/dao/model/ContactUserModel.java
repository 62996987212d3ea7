/*
 * Maps a user row of the contact_userModel table and tracks, for each optional attribute, whether
 * that attribute was given. Index constants pick names out of COLUMN_NAME, and CREATE_SQL builds
 * the table from them; unlike the other contact models, these column names are camelCase. Each
 * isHas flag pairs with a value field, so a caller can tell an unset attribute from one whose
 * value is zero or null. The flags are set independently of the value setters, so a caller must
 * set both, and contextId has no column in the table.
 */
package com.evtenor.dao.model;

import android.provider.BaseColumns;

import java.io.Serializable;

public class ContactUserModel implements BaseColumns, Serializable {

    /**
     * Fixed so that a serialized instance stays readable after compatible changes to the class.
     * Changing this value makes earlier serialized forms fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1051489476779544682L;
    public static final String TABLE_NAME = "contact_userModel";

    public static final int ID = 0;
    public static final int USER_ID = 1;
    public static final int USER_NAME = 2;
    public static final int ICON_URL = 3;
    public static final int USER_TYPE = 4;
    public static final int USER_MARK = 5;
    public static final int USER_SCOPE = 6;
    /**
     * Refers to a column named "user", the last entry in COLUMN_NAME, which is stored from the int
     * field user.
     */
    public static final int USER = 7;

    public static final String[] COLUMN_NAME = new String[]{BaseColumns._ID, "userId",
            "userName", "iconUrl", "userType", "userMark", "userScope", "user"};

    /**
     * Because of IF NOT EXISTS, this statement leaves an existing contact_userModel table as it
     * is, whatever columns that table has.
     */
    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
            COLUMN_NAME[ID] + " INTEGER PRIMARY KEY," + COLUMN_NAME[USER_ID] + " TEXT," +
            COLUMN_NAME[USER_NAME] + " TEXT," + COLUMN_NAME[ICON_URL] + " TEXT," +
            COLUMN_NAME[USER_TYPE] + " INTEGER," + COLUMN_NAME[USER_MARK] + " INTEGER," +
            COLUMN_NAME[USER_SCOPE] + " TEXT," + COLUMN_NAME[USER] + " INTEGER);";

    private int userId;
    private String userName;
    private String iconUrl;
    private int userType;
    private int userMark;
    private boolean contextId;
    /**
     * The field name starts with a capital letter, so setUserScope assigns it without this., since
     * the parameter name differs in case.
     */
    private String UserScope;

    /**
     * These presence flags are all false by default. Calling setUserName, setIconUrl and the other
     * value setters does not change them, so each flag must be set on its own. There is no flag
     * for userId or user.
     */
    private boolean isHasUseName = false;
    private boolean isHasIconUrl = false;
    private boolean isHasUserType = false;
    private boolean isHasUserMark = false;
    private boolean isHasUserScope = false;


    private int user;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getUserMark() {
        return userMark;
    }

    public void setUserMark(int userMark) {
        this.userMark = userMark;
    }

    public boolean isHasUseName() {
        return isHasUseName;
    }

    public void setHasUseName(boolean isHasUseName) {
        this.isHasUseName = isHasUseName;
    }

    public boolean isHasIconUrl() {
        return isHasIconUrl;
    }

    public void setHasIconUrl(boolean isHasIconUrl) {
        this.isHasIconUrl = isHasIconUrl;
    }

    public boolean isHasUserType() {
        return isHasUserType;
    }

    public void setHasUserType(boolean isHasUserType) {
        this.isHasUserType = isHasUserType;
    }

    public boolean isHasUserMark() {
        return isHasUserMark;
    }

    public void setHasUserMark(boolean isHasUserMark) {
        this.isHasUserMark = isHasUserMark;
    }

    public boolean isContextId() {
        return contextId;
    }

    public void setContextId(boolean contextId) {
        this.contextId = contextId;
    }

    public String getUserScope() {
        return UserScope;
    }

    public void setUserScope(String userScope) {
        UserScope = userScope;
    }

    public boolean isHasUserScope() {
        return isHasUserScope;
    }

    public void setHasUserScope(boolean isHasUserScope) {
        this.isHasUserScope = isHasUserScope;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }
}
