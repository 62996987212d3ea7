/*
 * Stores one row per downloaded photo in download_file_table and reads it back as
 * DownloadFileModel objects. A row is added or replaced by photo id through
 * updateAndAddDownloadFile. The status and byte-count setters then find it by the downloader's
 * task id, which updateDownloadDownloadId writes into the row found by photo id. Status 3 is the
 * value DownloadManager writes when a download completes, and the finished and unfinished lists
 * split rows on it. Every method catches its own exceptions and prints them, so callers see either
 * no change, false, or null rather than an exception.
 */
package com.evtenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evtenor.dao.model.DownloadFileModel;

import java.util.ArrayList;
import java.util.List;

public class DownloadFileDao extends AbstractDao {
    public DownloadFileDao(Context context) {
        super(context);
    }

    /**
     * The base class uses this name, but every query below also spells out "download_file_table"
     * literally, so renaming the table means changing all of those strings too.
     */
    @Override
    String getTableName() {
        return "download_file_table";
    }

    /**
     * 修改下载文件的状态
     */
    public void updateDownloadFileStatus(int status,int downloadId) {
        try {
            openWritableDB();
            ContentValues values = new ContentValues();
            values.put(DownloadFileModel.COLUMN_NAME[DownloadFileModel.DOWNLOAD_STATUS], status);
            // Finds the row by task id, so it only reaches a row after updateDownloadDownloadId
            // has stored that id; DownloadManager writes 1 on connect, 2 on pause, 3 on completion
            // and 4 on error.
            update("download_file_table",values,DownloadFileModel.COLUMN_NAME[DownloadFileModel.DOWNLOAD_ID]+"= ?", new String[]{String.valueOf(downloadId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改downloadId
     */
    public void updateDownloadDownloadId(int downloadId,int photoId) {
        try {
            openWritableDB();
            ContentValues values = new ContentValues();
            values.put(DownloadFileModel.COLUMN_NAME[DownloadFileModel.DOWNLOAD_ID],downloadId);
            // The one update keyed by photo id: it links the downloader's task id to the photo's
            // row so that the other setters, which match on task id, can find that row later.
            update("download_file_table",values,DownloadFileModel.COLUMN_NAME[DownloadFileModel.PHOTO_ID]+"= ?", new String[]{String.valueOf(photoId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改totalBytes
     */
    public void updateDownloadTotalBytes(int totalBytes,int downloadId) {
        try {
            openWritableDB();
            ContentValues values = new ContentValues();
            values.put(DownloadFileModel.COLUMN_NAME[DownloadFileModel.TOTAL_BYTES],totalBytes);
            // Matched on task id, like the other byte and status setters; a failure is only
            // printed, so the caller cannot tell whether a row changed.
            update("download_file_table",values,DownloadFileModel.COLUMN_NAME[DownloadFileModel.DOWNLOAD_ID]+"= ?", new String[]{String.valueOf(downloadId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改sofarBytes
     */
    public void updateDownloadSofarBytes(int sofarBytes,int downloadId) {
        try {
            openWritableDB();
            ContentValues values = new ContentValues();
            values.put(DownloadFileModel.COLUMN_NAME[DownloadFileModel.SOFAR_BYTES],sofarBytes);
            // Called on every progress callback, which DownloadManager limits to one every 500 ms,
            // so this write runs repeatedly during a download.
            update("download_file_table",values,DownloadFileModel.COLUMN_NAME[DownloadFileModel.DOWNLOAD_ID]+"= ?", new String[]{String.valueOf(downloadId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 更新或新增下载图片（按photoId判断是否已存在）
     */
    public synchronized void updateAndAddDownloadFile(DownloadFileModel downloadFileModel) {
        // A null model is ignored silently rather than throwing.
        if (downloadFileModel == null) return;
        try {
            openWritableDB();
            ContentValues values = buildContentValues(downloadFileModel);
            // Check-then-write on photo id: existing rows are overwritten and new ones are
            // inserted. The method is synchronized so that two calls on this instance cannot both
            // see the photo as missing and insert it twice.
            if (isInDownloadTable(downloadFileModel.getPhotoId())) {
                update("download_file_table", values, DownloadFileModel.COLUMN_NAME[DownloadFileModel.PHOTO_ID] + "= ?", new String[]{String.valueOf(downloadFileModel.getPhotoId())});
            } else {
                insert("download_file_table", null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 获取下载完成的数据
     */
    public List<DownloadFileModel> getDownloadedList() {
        List<DownloadFileModel> downField = null;
        Cursor cursor = null;
        try {
            openReadableDB();
            downField = new ArrayList<DownloadFileModel>();
            // Status 3 is what the completion callback stores, so this returns only finished
            // downloads.
            cursor = query("select * from download_file_table where " + DownloadFileModel.COLUMN_NAME[DownloadFileModel.DOWNLOAD_STATUS] + " = 3");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    DownloadFileModel downloadFileModel = createDownloadFileModel(cursor);
                    downField.add(downloadFileModel);
                }
            }
            closeDb(cursor);
            // An empty table gives an empty list; null is returned only when an exception was
            // caught.
            return downField;
        } catch (Exception e) {
            closeDb(cursor);
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return null;
    }

    /**
     * 获取未下载完成数据
     */
    public List<DownloadFileModel> getUnDownloadedList() {
        List<DownloadFileModel> downField = null;
        Cursor cursor = null;
        try {
            openReadableDB();
            downField = new ArrayList<DownloadFileModel>();
            // Uses "<> 3", so started (1), paused (2), failed (4) and any other status all count
            // as unfinished.
            cursor = query("select * from download_file_table where " + DownloadFileModel.COLUMN_NAME[DownloadFileModel.DOWNLOAD_STATUS] + " <> 3");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    DownloadFileModel downloadFileModel = createDownloadFileModel(cursor);
                    downField.add(downloadFileModel);
                }
            }
            closeDb(cursor);
            return downField;
        } catch (Exception e) {
            closeDb(cursor);
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return null;
    }
    /**
     * 通过cursor创建downloadeFileModel对象
     */
    private DownloadFileModel createDownloadFileModel(Cursor cursor) {
        DownloadFileModel downloadFileModel = new DownloadFileModel();
        // If reading any column throws, the fields set so far are kept, the rest stay at the
        // model's defaults, and the partly filled model is still returned.
        try {
            downloadFileModel.setPhotoId(cursor.getInt(cursor.getColumnIndex(DownloadFileModel.COLUMN_NAME[DownloadFileModel.PHOTO_ID])));
            downloadFileModel.setDownloadId(cursor.getInt(cursor.getColumnIndex(DownloadFileModel.COLUMN_NAME[DownloadFileModel.DOWNLOAD_ID])));
            downloadFileModel.setFileUrl(cursor.getString(cursor.getColumnIndex(DownloadFileModel.COLUMN_NAME[DownloadFileModel.FILE_URL])));
            downloadFileModel.setLocalPath(cursor.getString(cursor.getColumnIndex(DownloadFileModel.COLUMN_NAME[DownloadFileModel.LOCAL_PATH])));
            downloadFileModel.setFileName(cursor.getString(cursor.getColumnIndex(DownloadFileModel.COLUMN_NAME[DownloadFileModel.FILE_NAME])));
            downloadFileModel.setDownloadStatus(cursor.getInt(cursor.getColumnIndex(DownloadFileModel.COLUMN_NAME[DownloadFileModel.DOWNLOAD_STATUS])));
            downloadFileModel.setTotalBytes(cursor.getInt(cursor.getColumnIndex(DownloadFileModel.COLUMN_NAME[DownloadFileModel.TOTAL_BYTES])));
            downloadFileModel.setSofarBytes(cursor.getInt(cursor.getColumnIndex(DownloadFileModel.COLUMN_NAME[DownloadFileModel.SOFAR_BYTES])));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return downloadFileModel;
    }

    /**
     * 构造contentValues对象
     */
    private ContentValues buildContentValues(DownloadFileModel downloadFileModel) {
        ContentValues values = new ContentValues();
        // Every column is written, including the byte counts and the photo id itself. An update
        // through updateAndAddDownloadFile therefore replaces the whole row, and progress stored
        // earlier is lost unless the model carries it.
        values.put(DownloadFileModel.COLUMN_NAME[DownloadFileModel.DOWNLOAD_ID], downloadFileModel.getDownloadId());
        values.put(DownloadFileModel.COLUMN_NAME[DownloadFileModel.FILE_URL], downloadFileModel.getFileUrl());
        values.put(DownloadFileModel.COLUMN_NAME[DownloadFileModel.LOCAL_PATH], downloadFileModel.getLocalPath());
        values.put(DownloadFileModel.COLUMN_NAME[DownloadFileModel.FILE_NAME], downloadFileModel.getFileName());
        values.put(DownloadFileModel.COLUMN_NAME[DownloadFileModel.DOWNLOAD_STATUS], downloadFileModel.getDownloadStatus());
        values.put(DownloadFileModel.COLUMN_NAME[DownloadFileModel.PHOTO_ID], downloadFileModel.getPhotoId());
        values.put(DownloadFileModel.COLUMN_NAME[DownloadFileModel.TOTAL_BYTES], downloadFileModel.getTotalBytes());
        values.put(DownloadFileModel.COLUMN_NAME[DownloadFileModel.SOFAR_BYTES], downloadFileModel.getSofarBytes());
        return values;
    }
    public boolean isInDownloadTable(int photoId) {
        boolean isinTable = false;
        Cursor cursor = null;
        try {
            openReadableDB();
            cursor = query(buildQuerySql(photoId));
            // A row counts as found only if the cursor is non-null, open and has at least one row.
            if (checkCursorAvaible(cursor) && cursor.moveToFirst()) {
                isinTable = true;
            }
            if(cursor!=null){
                cursor.close();
            }
        } catch (Exception e) {
            if(cursor!=null){
                cursor.close();
            }
            e.printStackTrace();
        } finally {
            if(cursor!=null){
                cursor.close();
            }
        }
        return isinTable;
    }
    private String buildQuerySql(int photoId) {
        StringBuilder builder = new StringBuilder();
        builder.append("select * from ");
        builder.append("download_file_table");
        builder.append(" where ");
        // The id is appended as a number, not bound, e.g. photoId 42 gives "select * from
        // download_file_table where " plus the photo id column and "=42".
        builder.append(DownloadFileModel.COLUMN_NAME[DownloadFileModel.PHOTO_ID]).append("=").append(photoId);
        return builder.toString();
    }

    private boolean checkCursorAvaible(Cursor cursor) {
        return cursor != null && cursor.getCount() > 0 && !cursor.isClosed();
    }

    public DownloadFileModel getDownloadFileByPhotoId(int photoId) {
        Cursor cursor = null;
        try {
            openReadableDB();
            DownloadFileModel downloadFileModel = new DownloadFileModel();
            // If no row matches, the freshly built model is returned unchanged, not null; callers
            // such as the completion callback read its fields directly.
            cursor = query("select * from download_file_table where "+DownloadFileModel.COLUMN_NAME[DownloadFileModel.PHOTO_ID]+"="+photoId);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Each row overwrites the model, so when several rows share a photo id, the
                    // last one the cursor yields wins.
                    downloadFileModel = createDownloadFileModel(cursor);
                }
            }
            closeDb(cursor);
            return downloadFileModel;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null is returned only when an exception was caught before the return above.
        return null;
    }

    public boolean deleteDownloadFileByPhotoId(int photoId){
        boolean isSuccess;
        try {
            openWritableDB();
            // The base class delete reports success as a boolean; any exception is turned into
            // false here.
            isSuccess = delete("download_file_table", DownloadFileModel.COLUMN_NAME[DownloadFileModel.PHOTO_ID] + " = ?",new String[]{String.valueOf(photoId)});
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        }
        return isSuccess;
    }

}
