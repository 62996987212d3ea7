/*
 * Describes the photo download record table and carries one record's values: the task id, source
 * url, local path and file name, status, photo id and byte progress. As in the other table models,
 * the index constants are positions in COLUMN_NAME. CREATE_SQL uses those positions to pair each
 * name with its type.
 */
package com.evtenor.dao.model;

import android.provider.BaseColumns;

/**
 * 照片下载记录的表模型
 */
public class DownloadFileModel implements BaseColumns {
    public static final String TABLE_NAME = "download_file_table";

    /**
     * Keep this order in step with the index constants; the _ID column has no field in this class.
     */
    public static final String[] COLUMN_NAME = {_ID, "download_id", "file_url", "local_path", "file_name",
            "download_status", "photo_id", "total_bytes", "sofar_bytes"};

    public static final int ID = 0;
    public static final int DOWNLOAD_ID = 1;
    public static final int FILE_URL = 2;
    public static final int LOCAL_PATH = 3;
    public static final int FILE_NAME = 4;
    /**
     * 下载状态: 1 下载中, 2 暂停, 3 完成, 4 出错
     */
    public static final int DOWNLOAD_STATUS = 5;
    /**
     * Links the record to the photo being downloaded.
     */
    public static final int PHOTO_ID = 6;
    public static final int TOTAL_BYTES = 7;
    public static final int SOFAR_BYTES = 8;

    /**
     * Every column other than _ID is nullable with no default.
     */
    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
            + COLUMN_NAME[ID] + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_NAME[DOWNLOAD_ID] + " INTEGER,"
            + COLUMN_NAME[FILE_URL] + " TEXT,"
            + COLUMN_NAME[LOCAL_PATH] + " TEXT,"
            + COLUMN_NAME[FILE_NAME] + " TEXT,"
            + COLUMN_NAME[DOWNLOAD_STATUS] + " INTEGER,"
            + COLUMN_NAME[PHOTO_ID] + " INTEGER,"
            + COLUMN_NAME[TOTAL_BYTES] + " INTEGER,"
            + COLUMN_NAME[SOFAR_BYTES] + " INTEGER" + ");";

    /**
     * FileDownloader 的任务id
     */
    private int downloadId;
    private String fileUrl;
    private String localPath;
    private String fileName;
    /**
     * Holds one of the DOWNLOAD_STATUS values 1 to 4.
     */
    private int downloadStatus;
    private int photoId;
    /**
     * Progress is this over totalBytes: 512 of 2048 bytes is 25%. Both are int, so each is limited
     * to 2147483647 bytes.
     */
    private int totalBytes;
    private int sofarBytes;

    public int getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getPhotoId() {
        return photoId;
    }

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    public int getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(int totalBytes) {
        this.totalBytes = totalBytes;
    }

    public int getSofarBytes() {
        return sofarBytes;
    }

    public void setSofarBytes(int sofarBytes) {
        this.sofarBytes = sofarBytes;
    }
}
