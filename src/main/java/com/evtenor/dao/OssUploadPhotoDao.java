/*
 * Stores OSS photo-upload records in the oss_upload_table SQLite table, keyed in practice by the
 * photo MD5: inserts, lookups, updates and deletes all match on the MD5 column. Writers call
 * isHasRequestIdInTable to choose between insert and update, and readers turn each cursor row into
 * a Material through createMaterial. The anchor column works as a status filter: 0 is read as
 * unsent and 2 is read page by page. Public methods open the database through the AbstractDao
 * helpers before using it, and they catch and print failures instead of throwing, so callers only
 * see a null list, false or a missing row.
 */
package com.evtenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.evtenor.oss.Material;

import java.util.ArrayList;
import java.util.List;

/**
 * oss图片存储dao
 */
public class OssUploadPhotoDao extends AbstractDao {
    /**
     * Log tag equal to the runtime simple class name, used by the insert and lookup logging below.
     */
    private String TAG = this.getClass().getSimpleName();

    public OssUploadPhotoDao(Context mContext) {
        super(mContext);
    }

    /**
     * Every SQL string and every insert, update and delete call in this class spells out this same
     * table name, so a rename has to change all of them together.
     */
    @Override
    String getTableName() {
        return "oss_upload_table";
    }

    /**
     * 添加图片列表
     */
    public void addPhotoList2Dao(List<Material> list) {
        // Upserts each item by MD5. An existing row has only its anchor, photo anchor, request id
        // and OSS id overwritten through updateMaterialInfo, and a new MD5 gets a full insert. A
        // null or empty list does nothing. A null element throws inside the loop, and the catch
        // then ends the whole loop, so later items are skipped.
        if (list != null && list.size() > 0) {
            try {
                openWritableDB();
                for (Material material : list) {
                    // 数据库里是否存在了
                    if (isHasRequestIdInTable(material.getPhotoMd5())) {
                        updateMaterialInfo(material);
                    } else {
                        addContactMaterialModel(material);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 添加图片
     */
    public void addMaterial2Dao(Material material) {
        if (material == null) {
            return;
        }
        try {
            // Inserts only when the MD5 is non-empty and not already stored, and an existing row
            // is left as it is. The existence query runs before the emptiness test, so an empty
            // MD5 still costs one lookup.
            openWritableDB();
            // 数据库里是否存在了
            if (!isHasRequestIdInTable(material.getPhotoMd5()) && !TextUtils.isEmpty(material.getPhotoMd5())) {

                Log.e(TAG, "addPhotoMd5====" + material.getPhotoMd5());

                addContactMaterialModel(material);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Copies the ten persisted fields into a fresh Material before building the insert values. The
     * id is not copied and buildContentValues has no id column, so the insert never supplies an
     * id. There is no duplicate check at this level.
     */
    public void addContactMaterialModel(Material material) {
        if (material == null) {
            return;
        }
        try {
            openWritableDB();
            Material material1 = new Material();
            material1.setRequestId(material.getRequestId());
            material1.setPhotoUrl(material.getPhotoUrl());
            material1.setPhotoTitle(material.getPhotoTitle());
            material1.setAnchor(material.getAnchor());
            material1.setPhotoId(material.getPhotoId());
            material1.setPhotoMd5(material.getPhotoMd5());
            material1.setPhotoType(material.getPhotoType());
            material1.setOssId(material.getOssId());
            material1.setPhotoTime(material.getPhotoTime());
            material1.setPhotoAnchor(material.getPhotoAnchor());
            insert("oss_upload_table", null, buildContentValues(material1));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Maps the ten stored fields to their column names, taken from Material.COLUMN_NAME by
     * Material's column constants; Material.ID is not among them.
     */
    private ContentValues buildContentValues(Material material) {
        ContentValues values = new ContentValues();
        values.put(Material.COLUMN_NAME[Material.REQUEST_ID], material.getRequestId());
        values.put(Material.COLUMN_NAME[Material.PHOTO_URL], material.getPhotoUrl());
        values.put(Material.COLUMN_NAME[Material.PHOTO_TITLE], material.getPhotoTitle());
        values.put(Material.COLUMN_NAME[Material.ANCHOR], material.getAnchor());
        values.put(Material.COLUMN_NAME[Material.PHOTO_ID], material.getPhotoId());
        values.put(Material.COLUMN_NAME[Material.PHOTO_MD5], material.getPhotoMd5());
        values.put(Material.COLUMN_NAME[Material.PHOTO_TYPE], material.getPhotoType());
        values.put(Material.COLUMN_NAME[Material.OSS_ID], material.getOssId());
        values.put(Material.COLUMN_NAME[Material.PHOTO_TIME], material.getPhotoTime());
        values.put(Material.COLUMN_NAME[Material.PHOTO_ANCHOR], material.getPhotoAnchor());

        return values;
    }


    /**
     * 获取所有图片
     */
    public List<Material> getPhotosList() {
        Cursor cursor = null;
        List<Material> list = null;
        try {
            openReadableDB();
            list = new ArrayList<Material>();
            // No filter and no order: an empty table gives an empty list, but any exception gives
            // null, so callers must handle both.
            String querySql = "select * from oss_upload_table";
            cursor = query(querySql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Material batchModel = createMaterial(cursor);
                    list.add(batchModel);
                }

            }

            return list;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            // Runs on both the return and the exception path, and receives null if the query was
            // never made.
            closeDb(cursor);
        }
    }

    /**
     * 获取所有未发送的图片
     */
    public List<Material> getPhotos() {
        Cursor cursor = null;
        List<Material> list = null;
        try {
            openReadableDB();
            list = new ArrayList<Material>();
            // Anchor 0 selects the unsent records, sorted by photo time ascending so the oldest
            // comes first.
            String querySql = "select * from oss_upload_table where " + Material.COLUMN_NAME[Material.ANCHOR] + " = 0"
                    + " order by " + Material.COLUMN_NAME[Material.PHOTO_TIME] + " asc";
            cursor = query(querySql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Material batchModel = createMaterial(cursor);
                    list.add(batchModel);
                }

            }

            return list;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            closeDb(cursor);
        }
    }


    /**
     * 分页获取状态为2的图片
     *
     * @param startPage 起始位置
     * @param pageSize  每页的数量
     */
    public List<Material> getPhotoListByPage(int startPage, int pageSize) {
        Cursor cursor = null;

        List<Material> list = null;
        try {
            openReadableDB();
            list = new ArrayList<Material>();
            // SQLite reads "limit a , b" as offset a and count b, so startPage is a row offset,
            // not a page number: startPage 20 with pageSize 10 returns the 21st to 30th matching
            // rows. There is no order by clause, so which rows fall on a page follows SQLite's
            // scan order.
            String querySql = "select * from oss_upload_table where " + Material.COLUMN_NAME[Material.ANCHOR] + " = 2"
                    + " limit " + startPage + " , " + pageSize;
            cursor = query(querySql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Material batchModel = createMaterial(cursor);
                    list.add(batchModel);
                }

            }

            return list;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return null;
    }

    /**
     * Reads each column by name. If a read throws, the catch returns the Material with only the
     * fields set before the failing column, so the result is never null but may be only partly
     * filled.
     */
    private Material createMaterial(Cursor cursor) {
        Material material = new Material();
        try {
            material.setId(cursor.getInt(cursor.getColumnIndex(Material.COLUMN_NAME[Material.ID])));
            material.setAnchor(cursor.getInt(cursor.getColumnIndex(Material.COLUMN_NAME[Material.ANCHOR])));
            material.setPhotoId(cursor.getInt(cursor.getColumnIndex(Material.COLUMN_NAME[Material.PHOTO_ID])));
            material.setRequestId(cursor.getString(cursor.getColumnIndex(Material.COLUMN_NAME[Material.REQUEST_ID])));
            material.setPhotoUrl(cursor.getString(cursor.getColumnIndex(Material.COLUMN_NAME[Material.PHOTO_URL])));
            material.setPhotoTitle(cursor.getString(cursor.getColumnIndex(Material.COLUMN_NAME[Material.PHOTO_TITLE])));
            material.setPhotoMd5(cursor.getString(cursor.getColumnIndex(Material.COLUMN_NAME[Material.PHOTO_MD5])));
            material.setPhotoType(cursor.getString(cursor.getColumnIndex(Material.COLUMN_NAME[Material.PHOTO_TYPE])));
            material.setOssId(cursor.getString(cursor.getColumnIndex(Material.COLUMN_NAME[Material.OSS_ID])));
            material.setPhotoTime(cursor.getLong(cursor.getColumnIndex(Material.COLUMN_NAME[Material.PHOTO_TIME])));
            material.setPhotoAnchor(cursor.getInt(cursor.getColumnIndex(Material.COLUMN_NAME[Material.PHOTO_ANCHOR])));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return material;
    }

    /**
     * 判断数据库中是否存在指定表中的某个值
     */
    public boolean isHasRequestIdInTable(String requestId) {
        // The lookup matches the MD5 column whatever the parameter is called, and every caller
        // here passes getPhotoMd5(). The result stays false when the query fails or when the
        // cursor is null, closed or empty, so false means either absent or unknown.
        boolean isExist = false;
        Cursor cursor = null;
        try {
            openReadableDB();
            String querySql = buildQuerySqlByRequestId(requestId);
            Log.e(TAG, "querySql====" + querySql);
            cursor = query(querySql);
            if (checkCursorAvaible(cursor)) {
                if (cursor.moveToFirst()) {

                    isExist = true;
                } else {

                    isExist = false;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return isExist;
    }

    /**
     * 拼接需要查询的SQL
     */
    private String buildQuerySqlByRequestId(String requestId) {
        // 转义单引号，避免拼接出的SQL被篡改
        String escaped = requestId == null ? null : requestId.replace("'", "''");
        // Builds the value as a quoted literal, so ab'c becomes 'ab''c'. A null input is appended
        // by StringBuilder as the text null, so the lookup compares against that four-letter
        // string and not against SQL NULL.
        StringBuilder builder = new StringBuilder();
        builder.append("select * from oss_upload_table")
                .append(" where ").append(Material.COLUMN_NAME[Material.PHOTO_MD5])
                .append(" = ").append(" ").append("'").append(escaped).append("'");
        return builder.toString();
    }


    /**
     * Returns false for a null, empty or closed cursor, which the caller reports as no match.
     */
    private boolean checkCursorAvaible(Cursor cursor) {
        if (cursor == null || cursor.getCount() <= 0 || cursor.isClosed()) {
            return false;
        }
        return true;
    }

    /**
     * 更新上传发送状态
     */
    public void updateMaterialInfo(Material material) {
        if (material == null) {
            return;
        }
        try {
            openWritableDB();
            // Rewrites only the anchor, photo anchor, request id and OSS id of the rows whose MD5
            // matches; url, title, type, photo id and time keep their stored values. A null
            // material returns before the database is opened.
            ContentValues cv = new ContentValues();
            cv.put(Material.COLUMN_NAME[Material.ANCHOR], material.getAnchor());
            cv.put(Material.COLUMN_NAME[Material.PHOTO_ANCHOR], material.getPhotoAnchor());
            cv.put(Material.COLUMN_NAME[Material.REQUEST_ID], material.getRequestId());
            cv.put(Material.COLUMN_NAME[Material.OSS_ID], material.getOssId());
            update("oss_upload_table", cv, Material.COLUMN_NAME[Material.PHOTO_MD5] + "= ?", new String[]{material.getPhotoMd5()});

        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }


    /**
     * 更新上传发送状态
     */
    public void updateMaterialAnchor(Material material) {
        if (material == null) {
            return;
        }
        try {
            openWritableDB();
            // Changes only the anchor status column of the rows whose MD5 matches.
            ContentValues cv = new ContentValues();
            cv.put(Material.COLUMN_NAME[Material.ANCHOR], material.getAnchor());
            update("oss_upload_table", cv, Material.COLUMN_NAME[Material.PHOTO_MD5] + "= ?", new String[]{material.getPhotoMd5()});

        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    /**
     * 删除一个记录
     */
    public boolean deletePhotoById(String id) {
        boolean result = false;
        try {
            openWritableDB();
            // The argument is compared with the MD5 column, not the id column; the result stays
            // false if an exception is caught.
            result = delete("oss_upload_table", Material.COLUMN_NAME[Material.PHOTO_MD5] + " = ?", new String[]{id});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * 删除所有记录
     */
    public boolean deleteAllPhotos() {
        boolean result = false;
        try {
            openWritableDB();
            // Passing null for both the where clause and its arguments leaves the delete
            // unfiltered, so it targets every row of the table.
            result = delete("oss_upload_table", null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }
}
