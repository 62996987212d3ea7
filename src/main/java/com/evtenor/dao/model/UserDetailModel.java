/*
 * Holds one user's details: id, name, icon URL, type, mark, scope and a details string, several
 * paired with an isHas* flag set and read only through accessors. It implements BaseColumns but
 * declares no table name, columns or CREATE_SQL, so unlike the other model classes here no table
 * schema is built in this class.
 */
package com.evtenor.dao.model;

import android.provider.BaseColumns;

import java.io.Serializable;

public class UserDetailModel implements BaseColumns,Serializable {

    /**
     * Fixing serialVersionUID lets serialized instances still deserialize after compatible field
     * changes; without it the JVM derives an id from the class shape, and edits to the class could
     * make older streams unreadable.
     */
    private static final long serialVersionUID = 1L;
    private int		userId;
    private String userName;
    private String iconUrl;
    private int userType;
    private int userMark;
    private boolean isHasUseName;
    private boolean isHasIconUrl;
    private boolean isHasUserType;
    private boolean isHasUserMark;
    private boolean contextId;
    private String userScope;
    private boolean isHasUserScope;
    private String userDetails;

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

    /**
     * The getter shares its name with the field isHasUseName, and setHasUseName writes that same
     * field.
     */
    public boolean isHasUseName() {
        return isHasUseName;
    }

    public void setHasUseName(boolean hasUseName) {
        isHasUseName = hasUseName;
    }

    public boolean isHasIconUrl() {
        return isHasIconUrl;
    }

    public void setHasIconUrl(boolean hasIconUrl) {
        isHasIconUrl = hasIconUrl;
    }

    public boolean isHasUserType() {
        return isHasUserType;
    }

    public void setHasUserType(boolean hasUserType) {
        isHasUserType = hasUserType;
    }

    public boolean isHasUserMark() {
        return isHasUserMark;
    }

    public void setHasUserMark(boolean hasUserMark) {
        isHasUserMark = hasUserMark;
    }

    public boolean isContextId() {
        return contextId;
    }

    public void setContextId(boolean contextId) {
        this.contextId = contextId;
    }

    public String getUserScope() {
        return userScope;
    }

    public void setUserScope(String userScope) {
        this.userScope = userScope;
    }

    public boolean isHasUserScope() {
        return isHasUserScope;
    }

    public void setHasUserScope(boolean hasUserScope) {
        isHasUserScope = hasUserScope;
    }

    public String getUserDetails() {
        return userDetails;
    }

    public void setUserDetails(String userDetails) {
        this.userDetails = userDetails;
    }
}
