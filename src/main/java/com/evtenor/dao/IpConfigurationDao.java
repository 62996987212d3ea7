/*
 * Keeps server addresses with a port and a priority in ip_configuration_table, keyed by an integer
 * ip column. updateAndAddIp inserts or replaces a batch of entries by ip, and updateConfPri
 * changes only the priority of one entry. getbetterIp returns the entry with the highest priority.
 * Errors are caught and printed, so writes may silently do nothing and getbetterIp may return
 * null.
 */
package com.evtenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evtenor.dao.model.IpConfigurationModel;

import java.util.List;

/**
 * IpConfigurationDao操作类
 */
public class IpConfigurationDao extends AppBaseAbstractDao {

    public IpConfigurationDao(Context context) {
        super(context);
    }

    @Override
    String getTableName() {
        // The queries below repeat this table name literally, so a rename has to change them as
        // well.
        return "ip_configuration_table";
    }

    /**
     * 修改IP的优先级
     */
    public void updateConfPri(IpConfigurationModel ipConfigurationModel) {
        if (ipConfigurationModel == null) return;
        try {
            openWritableDB();
            ContentValues values = new ContentValues();
            values.put(IpConfigurationModel.COLUMN_NAME[IpConfigurationModel.PRI], ipConfigurationModel.getPri());
            // Only the priority column changes, and only on rows whose ip equals the model's ip;
            // if no row matches, nothing is written.
            update("ip_configuration_table",values,IpConfigurationModel.COLUMN_NAME[IpConfigurationModel.IP]+"= ?", new String[]{String.valueOf(ipConfigurationModel.getIp())});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新或新增IP配置信息
     */
    public synchronized void updateAndAddIp(List<IpConfigurationModel> ipConfigurationList) {
        // A null or empty list returns at once, before any database is opened.
        if (ipConfigurationList == null || ipConfigurationList.size()<=0) return;
        try {
            openWritableDB();
            for(IpConfigurationModel ipConfigurationModel : ipConfigurationList){
                ContentValues values = buildContentValues(ipConfigurationModel);
                // Each entry is looked up separately by ip, so duplicates within one list end with
                // the last entry's values. An exception stops the loop, leaving earlier entries
                // written and later ones skipped.
                if (isInConfTable(ipConfigurationModel.getIp())) {
                    update("ip_configuration_table", values, IpConfigurationModel.COLUMN_NAME[IpConfigurationModel.IP] + "= ?", new String[]{String.valueOf(ipConfigurationModel.getIp())});
                } else {
                    insert("ip_configuration_table", null, values);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 获取最优质的IP（通过pri大小，pri值大的，就越优质）
     */
    public IpConfigurationModel getbetterIp() {
        IpConfigurationModel ipConfigurationModel = null;
        Cursor cursor = null;
        try {
            openReadableDB();
            // Sorted by priority, highest first, so the first row is the best entry, e.g.
            // priorities 5, 9 and 2 give the row with 9; the order among equal priorities is not
            // fixed by the query.
            cursor = query("select * from ip_configuration_table order by "+IpConfigurationModel.COLUMN_NAME[IpConfigurationModel.PRI]+" desc");
            // Only the first row is read; an empty table leaves the result null.
            if (cursor != null && cursor.moveToNext()) {
                ipConfigurationModel = createIpConfigurationModel(cursor);
            }
            closeDb(cursor);
            return ipConfigurationModel;
        } catch (Exception e) {
            closeDb(cursor);
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return null;
    }
    /**
     * 通过cursor创建IpConfigurationModel对象
     */
    private IpConfigurationModel createIpConfigurationModel(Cursor cursor) {
        IpConfigurationModel ipConfigurationModel = new IpConfigurationModel();
        try {
            // ip, port and pri are all read as integers; if a read throws, the partly filled model
            // is still returned.
            ipConfigurationModel.setIp(cursor.getInt(cursor.getColumnIndex(IpConfigurationModel.COLUMN_NAME[IpConfigurationModel.IP])));
            ipConfigurationModel.setPort(cursor.getInt(cursor.getColumnIndex(IpConfigurationModel.COLUMN_NAME[IpConfigurationModel.PORT])));
            ipConfigurationModel.setPri(cursor.getInt(cursor.getColumnIndex(IpConfigurationModel.COLUMN_NAME[IpConfigurationModel.PRI])));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ipConfigurationModel;
    }

    /**
     * 构造contentValues对象
     */
    private ContentValues buildContentValues(IpConfigurationModel ipConfigurationModel) {
        ContentValues values = new ContentValues();
        values.put(IpConfigurationModel.COLUMN_NAME[IpConfigurationModel.IP], ipConfigurationModel.getIp());
        values.put(IpConfigurationModel.COLUMN_NAME[IpConfigurationModel.PORT], ipConfigurationModel.getPort());
        values.put(IpConfigurationModel.COLUMN_NAME[IpConfigurationModel.PRI], ipConfigurationModel.getPri());
        return values;
    }
    public boolean isInConfTable(int ip) {
        boolean isinTable = false;
        Cursor cursor = null;
        try {
            openReadableDB();
            cursor = query(buildQuerySql(ip));
            // A row counts as found only if the cursor is non-null, open and has at least one row.
            if (checkCursorAvaible(cursor) && cursor.moveToFirst()) {
                isinTable = true;
            }
            closeDb(cursor);
        } catch (Exception e) {
            closeDb(cursor);
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return isinTable;
    }
    private String buildQuerySql(int ip) {
        StringBuilder builder = new StringBuilder();
        builder.append("select * from ");
        builder.append("ip_configuration_table");
        builder.append(" where ");
        // The ip is appended as a number, e.g. ip 7 ends the query with "=7" after the ip column
        // name.
        builder.append(IpConfigurationModel.COLUMN_NAME[IpConfigurationModel.IP]).append("=").append(ip);
        return builder.toString();
    }

    private boolean checkCursorAvaible(Cursor cursor) {
        return cursor != null && cursor.getCount() > 0 && !cursor.isClosed();
    }
}
