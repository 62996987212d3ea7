/*
 * Describes one row of the contact channel table and holds it in memory. The integer constants
 * index COLUMN_NAME, and CREATE_SQL joins those names with their SQLite types to build the table.
 * Code that reads or writes columns can use the same index into COLUMN_NAME, so the constants, the
 * array order and the field list must change together. An instance is a plain serializable holder,
 * and isChecked lives only on the object with no column behind it.
 */
package com.evtenor.dao.model;

import android.provider.BaseColumns;

import java.io.Serializable;

public class ContactChannelModel implements BaseColumns, Serializable {
    public static final String TABLE_NAME = "contact_channel_table";

    /**
     * These are positions in COLUMN_NAME, not cursor positions, and ID points at BaseColumns._ID.
     * A new column needs a new index here and an entry at the same position in the array.
     */
    public static final int ID = 0;
    public static final int CHANNEL_ID = 1;
    public static final int SERVER_ANCHOR = 2;
    public static final int PRIVILEGES = 3;
    public static final int CHANNEL_ICON = 4;
    public static final int CHANNEL_TYPE = 5;
    public static final int CHANNEL_NAME = 6;
    public static final int SCHOOL_ID = 7;
    public static final int SORT_LETTERS = 8;

    public static final String[] COLUMN_NAME = new String[]{BaseColumns._ID, "channel_id",
            "server_anchor", "privileges", "channel_icon", "channel_type", "channel_name",
            "school_id", "sort_letters"};

    /**
     * Built once at class load from COLUMN_NAME, so renaming an entry also renames the column in
     * the created table. Because of IF NOT EXISTS, changing this string does not alter a table
     * that already exists in the database.
     */
    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
            COLUMN_NAME[ID] + " INTEGER PRIMARY KEY," + COLUMN_NAME[CHANNEL_ID] + " INTEGER," +
            COLUMN_NAME[SERVER_ANCHOR] + " INTEGER," + COLUMN_NAME[PRIVILEGES] + " INTEGER," +
            COLUMN_NAME[CHANNEL_ICON] + " INTEGER," + COLUMN_NAME[CHANNEL_TYPE] + " INTEGER," +
            COLUMN_NAME[CHANNEL_NAME] + " TEXT," + COLUMN_NAME[SCHOOL_ID] + " INTEGER," +
            COLUMN_NAME[SORT_LETTERS] + " TEXT);";
    private int channelId;

    private String sortLetters;

    private int serverAnchor;
    private int privileges;

    private int schoolId;
    private int channelIcon;
    private int channelType;

    private String channelName;

    /**
     * This selection state has no column in CREATE_SQL, so it is not stored in the table and is
     * false on each new instance.
     */
    private boolean isChecked = false;

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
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

    public int getPrivileges() {
        return privileges;
    }

    public void setPrivileges(int privileges) {
        this.privileges = privileges;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    public int getChannelIcon() {
        return channelIcon;
    }

    public void setChannelIcon(int channelIcon) {
        this.channelIcon = channelIcon;
    }

    public int getChannelType() {
        return channelType;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }
}
