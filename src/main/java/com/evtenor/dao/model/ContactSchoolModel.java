/*
 * Holds one row of the contact school table, plus three selection flags used on the in-memory
 * object. Column indexes map into COLUMN_NAME, and CREATE_SQL is assembled from that array, so the
 * table layout and the index constants stay in step only while both are edited together. The
 * fields follow the table's columns except the flags, which have no column and are public fields
 * alongside their getters and setters.
 */
package com.evtenor.dao.model;

import android.provider.BaseColumns;

import java.io.Serializable;

public class ContactSchoolModel implements BaseColumns, Serializable {
    public static final String TABLE_NAME = "contact_school_table";

    /**
     * Indexes into COLUMN_NAME. For example, COLUMN_NAME[SCHOOL_NAME] is "school_name" because
     * SCHOOL_NAME is 2, the third entry.
     */
    public static final int ID = 0;
    public static final int SCHOOL_ID = 1;
    public static final int SCHOOL_NAME = 2;
    public static final int SCHOOL_ICON = 3;
    public static final int SERVER_ANCHOR = 4;
    public static final int PRIVILEGES = 5;
    public static final int SORT_LETTERS = 6;

    public static final String[] COLUMN_NAME = new String[]{BaseColumns._ID, "school_id",
            "school_name", "school_icon", "server_anchor", "privileges", "sort_letters"};

    /**
     * school_id is a plain INTEGER column separate from the _ID primary key, so the table itself
     * does not stop two rows from sharing a school id.
     */
    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
            COLUMN_NAME[ID] + " INTEGER PRIMARY KEY," + COLUMN_NAME[SCHOOL_ID] + " INTEGER," +
            COLUMN_NAME[SCHOOL_NAME] + " TEXT," + COLUMN_NAME[SCHOOL_ICON] + " INTEGER," +
            COLUMN_NAME[SERVER_ANCHOR] + " INTEGER," + COLUMN_NAME[PRIVILEGES] + " INTEGER," +
            COLUMN_NAME[SORT_LETTERS] + " TEXT);";

    private int schoolId;
    private int schoolIcon;
    private int serverAnchor;
    private int privileges;
    private String sortLetters;

    private String schoolName;

    /**
     * Three independent flags, each false by default. None of them appears in CREATE_SQL, so they
     * exist only on the object and its serialized form.
     */
    public boolean isChecked = false;
    public boolean isClassSocialSelected = false;
    public boolean isNotifySelected = false;

    public boolean isNotifySelected() {
        return isNotifySelected;
    }

    public void setNotifySelected(boolean isNotifySelected) {
        this.isNotifySelected = isNotifySelected;
    }

    public boolean isClassSocialSelected() {
        return isClassSocialSelected;
    }

    public void setClassSocialSelected(boolean isClassSocialSelected) {
        this.isClassSocialSelected = isClassSocialSelected;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public int getSchoolIcon() {
        return schoolIcon;
    }

    public void setSchoolIcon(int schoolIcon) {
        this.schoolIcon = schoolIcon;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public int getPrivileges() {
        return privileges;
    }

    public void setPrivileges(int privileges) {
        this.privileges = privileges;
    }

    public int getServerAnchor() {
        return serverAnchor;
    }

    public void setServerAnchor(int serverAnchor) {
        this.serverAnchor = serverAnchor;
    }

}
