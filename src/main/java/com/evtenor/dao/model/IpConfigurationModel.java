/*
 * Defines the ip configuration table and a holder for one of its rows, using index constants into
 * COLUMN_NAME from which CREATE_SQL is built. Unlike the contact models, this class is not
 * Serializable and keeps its own id field.
 */
package com.evtenor.dao.model;

import android.provider.BaseColumns;

public class IpConfigurationModel implements BaseColumns {
    public static final String TABLE_NAME = "ip_configuration_table";

    public static final int ID = 0;
    public static final int IP = 1;
    public static final int PORT = 2;
    public static final int PRI = 3;

    public static final String[] COLUMN_NAME = new String[]{BaseColumns._ID, "ip",
            "port", "pri"};

    /**
     * All four columns, ip included, are INTEGER, matching the int fields below.
     */
    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
            COLUMN_NAME[ID] + " INTEGER PRIMARY KEY," + COLUMN_NAME[IP] + " INTEGER," +
            COLUMN_NAME[PORT] + " INTEGER," + COLUMN_NAME[PRI] + " INTEGER);";

    /**
     * A plain int field; nothing in this class links it to the _id column.
     */
    private int id;
    private int ip;
    private int port;
    private int pri;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIp() {
        return ip;
    }

    public void setIp(int ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getPri() {
        return pri;
    }

    public void setPri(int pri) {
        this.pri = pri;
    }

}
