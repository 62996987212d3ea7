/*
 * Stores and queries baby photo records in one SQLite table through the AbstractDao helpers,
 * mapping BabyPhotoInfoModel fields to columns by their position in
 * BabyPhotoInfoModel.COLUMN_NAME. Write methods open the writable database and pass ContentValues
 * to insert, update or delete. Read methods open the readable database, build raw select strings,
 * turn each cursor row into a model with createPhotoModel, and pass the cursor to closeDb in a
 * finally block. Most lookups match on the photo id column, while updatePtoIdAndState,
 * updateIdState, getPhotoInfoId, deletedId and isHasIdInTable match on the row id. Reads, inserts,
 * deletes and updateBabyPraises catch exceptions and return 0, false, null or a list, while the
 * single-column update methods let database errors reach the caller.
 */
package com.evtenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.evtenor.dao.model.BabyPhotoInfoModel;
import com.evtenor.dao.model.PhotoState;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.Source;

import java.util.ArrayList;
import java.util.List;

public class BabyPhotoInfoDao extends AbstractDao {

    public BabyPhotoInfoDao(Context context) {
        super(context);
    }

    /**
     * Upserts by photo id. When isInPhotoTable finds a row with the same photo id, every column
     * from buildContentValues overwrites that row; otherwise a new row is inserted. It returns the
     * result of update or insert, and 0 for null input or when anything throws. If the existence
     * check itself fails it reports false, so the call falls through to an insert.
     */
    public long updateAndAddPhoto(BabyPhotoInfoModel info) {
        if (info == null) {
            return 0;
        }
        long res = 0;
        try {
            openWritableDB();
            ContentValues cvs = buildContentValues(info);
            if (isInPhotoTable(info.getPhotoId())) {
                res = update(getTableName(), cvs, BabyPhotoInfoModel.COLUMN_NAME[PHOTO_ID_INDEX] + "= ?", new String[]{
                    String.valueOf(info.getPhotoId())});
                Log.e("BabyPhotoInfoDao", "数据库里有这个");
            } else {
                res = insert(getTableName(), null, cvs);
                Log.e("BabyPhotoInfoDao", "数据库里没有这个" + res);
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = 0;
        }
        return res;
    }

    /**
     * Inserts without any existence check of its own, unlike updateAndAddPhoto. It returns the
     * insert result, or 0 for null input or an exception.
     */
    public long addPhoto(BabyPhotoInfoModel info) {
        if (info == null) {
            return 0;
        }
        long res = 0;
        try {
            openWritableDB();
            ContentValues cvs = buildContentValues(info);
            res = insert(getTableName(), null, cvs);
            Log.e("BabyPhotoInfoDao", "add数据库里没有这个" + res);
        } catch (Exception e) {
            e.printStackTrace();
            res = 0;
        }
        return res;
    }

    /**
     * Matches on the row id rather than the photo id, which is why it can overwrite the photo id
     * column itself along with the state. It has no try block, so database errors reach the
     * caller.
     */
    public void updatePtoIdAndState(BabyPhotoInfoModel info) {
        if (info == null) {
            return;
        }
        openWritableDB();
        ContentValues cvs = new ContentValues();
        cvs.put(BabyPhotoInfoModel.COLUMN_NAME[PHOTO_ID_INDEX], info.getPhotoId());
        cvs.put(BabyPhotoInfoModel.COLUMN_NAME[PHOTO_STATE], info.getPhotState());
        update(getTableName(), cvs, BabyPhotoInfoModel.COLUMN_NAME[ID_INDEX] + "= ?", new String[]{
            String.valueOf(info.getId())});
    }

    /**
     * Writes only the comment column, for every row with this photo id; all other stored columns
     * stay as they are.
     */
    public void updateDescription(BabyPhotoInfoModel info) {
        if (info == null) {
            return;
        }
        openWritableDB();
        ContentValues cvs = new ContentValues();
        cvs.put(BabyPhotoInfoModel.COLUMN_NAME[PHOTO_COMMENT], info.getComment());
        update(getTableName(), cvs, BabyPhotoInfoModel.COLUMN_NAME[PHOTO_ID_INDEX] + "= ?", new String[]{
            String.valueOf(info.getPhotoId())});
    }

    /**
     * Writes only the state column, matching rows by photo id.
     */
    public void updateState(BabyPhotoInfoModel info) {
        if (info == null) {
            return;
        }
        openWritableDB();
        ContentValues cvs = new ContentValues();
        cvs.put(BabyPhotoInfoModel.COLUMN_NAME[PHOTO_STATE], info.getPhotState());
        update(getTableName(), cvs, BabyPhotoInfoModel.COLUMN_NAME[PHOTO_ID_INDEX] + "= ?", new String[]{
            String.valueOf(info.getPhotoId())});
    }

    /**
     * Makes the same state write as updateState, but keyed on the row id instead of the photo id.
     */
    public void updateIdState(BabyPhotoInfoModel info) {
        if (info == null) {
            return;
        }
        openWritableDB();
        ContentValues cvs = new ContentValues();
        cvs.put(BabyPhotoInfoModel.COLUMN_NAME[PHOTO_STATE], info.getPhotState());
        update(getTableName(), cvs, BabyPhotoInfoModel.COLUMN_NAME[ID_INDEX] + "= ?", new String[]{
            String.valueOf(info.getId())});
    }

    /**
     * Copies the model's voice upload flag into its column; getFailBabyVoicePhotoList later
     * selects rows whose value there is not 1.
     */
    public void updateBabyPicRecordUploadStatus(BabyPhotoInfoModel info) {
        if (info == null) {
            return;
        }
        openWritableDB();
        ContentValues cvs = new ContentValues();
        cvs.put(BabyPhotoInfoModel.COLUMN_NAME[VOICE_UPLOAD_SUCCESSS], info.getVioceUploadSuccess());
        update(getTableName(), cvs, BabyPhotoInfoModel.COLUMN_NAME[PHOTO_ID_INDEX] + "= ?", new String[]{
            String.valueOf(info.getPhotoId())});
    }

    /**
     * Like the other single-column updates, it sets only the service path column, matches rows by
     * photo id, and lets database exceptions propagate.
     */
    public void updateBabyPicRecordServicePath(BabyPhotoInfoModel info) {
        if (info == null) {
            return;
        }
        openWritableDB();
        ContentValues cvs = new ContentValues();
        cvs.put(BabyPhotoInfoModel.COLUMN_NAME[SERVICE_PATH], info.getVioceServicePath());
        update(getTableName(), cvs, BabyPhotoInfoModel.COLUMN_NAME[PHOTO_ID_INDEX] + "= ?", new String[]{
            String.valueOf(info.getPhotoId())});
    }

    /**
     * Sets only the oss path column, matched by photo id, with no exception handling.
     */
    public void updateBabyPicPicRecordOssPath(BabyPhotoInfoModel info) {
        if (info == null) {
            return;
        }
        openWritableDB();
        ContentValues cvs = new ContentValues();
        cvs.put(BabyPhotoInfoModel.COLUMN_NAME[OSS_PATH], info.getVioceOssPath());
        update(getTableName(), cvs, BabyPhotoInfoModel.COLUMN_NAME[PHOTO_ID_INDEX] + "= ?", new String[]{
            String.valueOf(info.getPhotoId())});
    }

    /**
     * Sets only the record path column, matched by photo id; getBabyPhotoByRecordPath looks rows
     * up by this same value.
     */
    public void updateBabyPicRecord(BabyPhotoInfoModel info) {
        if (info == null) {
            return;
        }
        openWritableDB();
        ContentValues cvs = new ContentValues();
        cvs.put(BabyPhotoInfoModel.COLUMN_NAME[PHOTO_RECORD_PATH], info.getRecordPath());
        update(getTableName(), cvs, BabyPhotoInfoModel.COLUMN_NAME[PHOTO_ID_INDEX] + "= ?", new String[]{
            String.valueOf(info.getPhotoId())});
    }

    /**
     * Returns every row whose state column holds -1. The result is an empty list when none match
     * or query returns null, and null when anything throws. The -1 is a literal here, whereas
     * get2BeSendPhotoList compares against PhotoState.SENDING.
     */
    public List<BabyPhotoInfoModel> unSendBabyPhotoList() {
        List<BabyPhotoInfoModel> list = null;
        Cursor cursor = null;
        try {
            openReadableDB();
            list = new ArrayList<BabyPhotoInfoModel>();
            StringBuilder sb = new StringBuilder();
            sb.append("select * from ");
            sb.append(getTableName());
            sb.append(" where ");
            sb.append(BabyPhotoInfoModel.COLUMN_NAME[PHOTO_STATE]);
            sb.append(" = -1");
            cursor = query(sb.toString());
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    list.add(createPhotoModel(cursor));
                }
            }
        } catch (Exception e) {
            list = null;
            e.printStackTrace();
        } finally {
            // Runs on both success and failure, so closeDb always receives the cursor, or null if
            // query never returned one.
            closeDb(cursor);
        }
        return list;
    }

    /**
     * Marks a photo as read by writing 1 to the read column, which createPhotoModel maps back to
     * true. An id of 0 is ignored, and nothing is written when isInPhotoTable finds no row with
     * that photo id.
     */
    public void updateRead(int id) {
        if (id == 0) {
            return;
        }
        openWritableDB();
        boolean is = isInPhotoTable(id);
        if (is) {
            ContentValues cvs = new ContentValues();
            cvs.put(BabyPhotoInfoModel.COLUMN_NAME[IS_READ], 1);
            update(getTableName(), cvs, BabyPhotoInfoModel.COLUMN_NAME[PHOTO_ID_INDEX] + "= ?", new String[]{
                String.valueOf(id)});
        }
    }

    /**
     * Splices the photo id straight into the SQL text; for example, id 42 yields a where clause of
     * the form photo-id-column=42. If several rows share the id, the loop keeps the last one. No
     * match or an exception yields null.
     */
    public BabyPhotoInfoModel getPhotoInfoById(int id) {
        BabyPhotoInfoModel photo = null;
        Cursor cursor = null;
        try {
            openReadableDB();
            StringBuilder sb = new StringBuilder();
            sb.append("select * from ");
            sb.append(getTableName());
            sb.append(" where ");
            sb.append(BabyPhotoInfoModel.COLUMN_NAME[PHOTO_ID_INDEX]);
            sb.append("=");
            sb.append(id);
            cursor = query(sb.toString());

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    photo = createPhotoModel(cursor);
                }
            }
        } catch (Exception e) {
            photo = null;
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return photo;
    }

    /**
     * Performs the same lookup as getPhotoInfoById but against the row id column, and takes a
     * long.
     */
    public BabyPhotoInfoModel getPhotoInfoId(long id) {
        BabyPhotoInfoModel photo = null;
        Cursor cursor = null;
        try {
            openReadableDB();
            StringBuilder sb = new StringBuilder();
            sb.append("select * from ");
            sb.append(getTableName());
            sb.append(" where ");
            sb.append(BabyPhotoInfoModel.COLUMN_NAME[ID_INDEX]);
            sb.append("=");
            sb.append(id);
            cursor = query(sb.toString());

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    photo = createPhotoModel(cursor);
                }
            }
        } catch (Exception e) {
            photo = null;
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return photo;
    }

    /**
     * Finds a photo by its record path. As with the other single-row lookups, the last matching
     * row wins, and null means either no match or an error.
     */
    public BabyPhotoInfoModel getBabyPhotoByRecordPath(String path) {
        BabyPhotoInfoModel photo = null;
        Cursor cursor = null;
        try {
            openReadableDB();
            StringBuilder sb = new StringBuilder();
            sb.append("select * from ");
            sb.append(getTableName());
            sb.append(" where ");
            sb.append(BabyPhotoInfoModel.COLUMN_NAME[PHOTO_RECORD_PATH]);
            sb.append("= ");
            // For example, the path a'b.amr becomes the literal 'a''b.amr'. For a null path,
            // StringBuilder appends the four letters null, so the query compares against the
            // string 'null', not SQL NULL.
            sb.append("'");
            // escape quotes so the path stays a single SQL literal
            sb.append(path == null ? null : path.replace("'", "''"));
            sb.append("'");
            cursor = query(sb.toString());

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    photo = createPhotoModel(cursor);
                }
            }
        } catch (Exception e) {
            photo = null;
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return photo;
    }

    /**
     * Returns the photos of one year and month, newest first by the time column. Year and month
     * are compared exactly as passed, so they must use the same numbering as the stored rows. The
     * result is an empty list when nothing matches and null on error.
     */
    public List<BabyPhotoInfoModel> getPhotoListDate(int year, int month) {
        List<BabyPhotoInfoModel> list = null;
        Cursor cursor = null;
        try {
            openReadableDB();
            list = new ArrayList<BabyPhotoInfoModel>();
            StringBuilder sb = new StringBuilder();
            sb.append("select * from ");
            sb.append(getTableName());
            sb.append(" where ");
            sb.append(BabyPhotoInfoModel.COLUMN_NAME[PHOTO_YEAR]);
            sb.append(" = ");
            sb.append(year);
            sb.append(" and ");
            sb.append(BabyPhotoInfoModel.COLUMN_NAME[PHOTO_MONTH]);
            sb.append(" = ");
            sb.append(month);
            sb.append(" order by ");
            sb.append(BabyPhotoInfoModel.COLUMN_NAME[PHOTO_TIME]);
            sb.append(" desc ");
            cursor = query(sb.toString());

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    list.add(createPhotoModel(cursor));
                }
            }
        } catch (Exception e) {
            list = null;
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return list;
    }

    /**
     * Builds the same query as getPhotoListDate, differing only in the spacing around the equals
     * signs. It returns the same shapes: an empty list for no match and null on error.
     */
    public List<BabyPhotoInfoModel> getPhotoListByDate(int year, int month) {
        List<BabyPhotoInfoModel> list = null;
        Cursor cursor = null;
        try {
            openReadableDB();

            list = new ArrayList<BabyPhotoInfoModel>();

            StringBuilder sb = new StringBuilder();
            sb.append("select * from ");
            sb.append(getTableName());
            sb.append(" where ");
            sb.append(BabyPhotoInfoModel.COLUMN_NAME[PHOTO_YEAR]);
            sb.append("=");
            sb.append(year);
            sb.append(" and ");
            sb.append(BabyPhotoInfoModel.COLUMN_NAME[PHOTO_MONTH]);
            sb.append("=");
            sb.append(month);
            sb.append(" order by ");
            sb.append(BabyPhotoInfoModel.COLUMN_NAME[PHOTO_TIME]);
            sb.append(" desc ");

            cursor = query(sb.toString());

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    list.add(createPhotoModel(cursor));
                }
            }
        } catch (Exception e) {
            list = null;
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return list;

    }

    /**
     * Positions into BabyPhotoInfoModel.COLUMN_NAME. Each value must match that array's order,
     * because every write, query and createPhotoModel resolves column names through these indices.
     */
    private static final int ID_INDEX = 0;

    private static final int PHOTO_ID_INDEX = 1;

    private static final int PHOTO_COMMENT = 2;

    private static final int PHOTO_TIME = 3;

    private static final int PHOTO_WIDTH = 4;

    private static final int PHOTO_HEIGHT = 5;

    private static final int PHOTO_YEAR = 6;

    private static final int PHOTO_MONTH = 7;

    private static final int IS_READ = 8;

    private static final int PHOTO_MARK = 9;

    private static final int PHOTO_LOCAL_URL = 10;

    /**
     * The state column is filtered on -1 in unSendBabyPhotoList and on PhotoState.SENDING in
     * get2BeSendPhotoList.
     */
    private static final int PHOTO_STATE = 11;

    private static final int TIP_CNT = 12;

    private static final int TIP_NAME = 13;

    private static final int PHOTO_UPLOAD_URL = 14;

    private static final int PHOTO_RECORD_PATH = 15;

    private static final int OSS_PATH = 16;

    private static final int SERVICE_PATH = 17;

    /**
     * Index 18 is the highest used here, so COLUMN_NAME must hold at least 19 entries.
     */
    private static final int VOICE_UPLOAD_SUCCESSS = 18;

    /**
     * Maps every model field except the row id. An insert therefore never sets the id column, and
     * an update through updateAndAddPhoto never changes it. The read flag is put as a boolean, and
     * createPhotoModel reads that column back as an int, treating only 1 as true.
     */
    private ContentValues buildContentValues(BabyPhotoInfoModel info) {
        ContentValues cvs = new ContentValues();
        cvs.put(BabyPhotoInfoModel.COLUMN_NAME[PHOTO_ID_INDEX], info.getPhotoId());
        cvs.put(BabyPhotoInfoModel.COLUMN_NAME[PHOTO_COMMENT], info.getComment());
        cvs.put(BabyPhotoInfoModel.COLUMN_NAME[PHOTO_TIME], info.getPhotoTime());
        cvs.put(BabyPhotoInfoModel.COLUMN_NAME[PHOTO_WIDTH], info.getPhotoWidth());
        cvs.put(BabyPhotoInfoModel.COLUMN_NAME[PHOTO_HEIGHT], info.getPhotoHeight());
        cvs.put(BabyPhotoInfoModel.COLUMN_NAME[PHOTO_YEAR], info.getYear());
        cvs.put(BabyPhotoInfoModel.COLUMN_NAME[PHOTO_MONTH], info.getMonth());
        cvs.put(BabyPhotoInfoModel.COLUMN_NAME[IS_READ], info.isRead());
        cvs.put(BabyPhotoInfoModel.COLUMN_NAME[PHOTO_MARK], info.getMark());
        cvs.put(BabyPhotoInfoModel.COLUMN_NAME[PHOTO_LOCAL_URL], info.getLocalUrl());
        cvs.put(BabyPhotoInfoModel.COLUMN_NAME[PHOTO_STATE], info.getPhotState());
        cvs.put(BabyPhotoInfoModel.COLUMN_NAME[TIP_CNT], info.getTipCnt());
        cvs.put(BabyPhotoInfoModel.COLUMN_NAME[TIP_NAME], info.getTipName());
        cvs.put(BabyPhotoInfoModel.COLUMN_NAME[PHOTO_UPLOAD_URL], info.getUploadUrl());
        cvs.put(BabyPhotoInfoModel.COLUMN_NAME[PHOTO_RECORD_PATH], info.getRecordPath());
        cvs.put(BabyPhotoInfoModel.COLUMN_NAME[OSS_PATH], info.getVioceOssPath());
        cvs.put(BabyPhotoInfoModel.COLUMN_NAME[SERVICE_PATH], info.getVioceServicePath());
        cvs.put(BabyPhotoInfoModel.COLUMN_NAME[VOICE_UPLOAD_SUCCESSS], info.getVioceUploadSuccess());
        return cvs;
    }

    /**
     * Reports whether any row has this photo id. checkCursorAvaible rejects a null, empty or
     * closed cursor before moveToFirst is tried. Any exception also gives false, so a database
     * error looks the same as a missing row to updateAndAddPhoto, updateRead and
     * updateBabyPraises.
     */
    public boolean isInPhotoTable(int photoId) {
        Cursor cursor = null;
        boolean isHas = false;
        try {
            openReadableDB();
            cursor = query(buildQuerySql(photoId));
            if (checkCursorAvaible(cursor)) {
                if (cursor.moveToFirst()) {
                    isHas = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            isHas = false;
        } finally {
            closeDb(cursor);
        }
        return isHas;
    }

    /**
     * Only an int reaches this method, so the id is appended as a bare number with no quoting.
     */
    private String buildQuerySql(int photoId) {
        StringBuilder sb = new StringBuilder();
        sb.append("select * from ");
        sb.append(getTableName());
        sb.append(" where ");
        sb.append(BabyPhotoInfoModel.COLUMN_NAME[PHOTO_ID_INDEX]);
        sb.append("=");
        sb.append(photoId);
        return sb.toString();
    }

    /**
     * The null test comes first, so getCount and isClosed never run on a null cursor.
     */
    private boolean checkCursorAvaible(Cursor cursor) {
        return (null != cursor) && (cursor.getCount() > 0) && !cursor.isClosed();
    }

    /**
     * Every query and write here uses this name, except updateBabyPraises, which repeats the same
     * literal; the two must stay equal.
     */
    @Override
    String getTableName() {
        return "baby_photo_info_table";
    }

    /**
     * Reads each column by name through getColumnIndex, so the column order returned by select *
     * does not matter. The whole body shares one try block. If any read throws, the fields after
     * it keep their defaults, and the partly filled model is still returned to the caller's list
     * or lookup.
     */
    private BabyPhotoInfoModel createPhotoModel(Cursor cursor) {
        BabyPhotoInfoModel model = new BabyPhotoInfoModel();
        try {
            int idIndex = cursor.getColumnIndex(BabyPhotoInfoModel.COLUMN_NAME[ID_INDEX]);
            model.setId(cursor.getInt(idIndex));
            int photoIdIndex = cursor.getColumnIndex(BabyPhotoInfoModel.COLUMN_NAME[PHOTO_ID_INDEX]);
            model.setPhotoId(cursor.getInt(photoIdIndex));

            int commentIndex = cursor.getColumnIndex(BabyPhotoInfoModel.COLUMN_NAME[PHOTO_COMMENT]);
            model.setComment(cursor.getString(commentIndex));

            int monthIndex = cursor.getColumnIndex(BabyPhotoInfoModel.COLUMN_NAME[PHOTO_MONTH]);
            model.setMonth(cursor.getInt(monthIndex));

            int yearIndex = cursor.getColumnIndex(BabyPhotoInfoModel.COLUMN_NAME[PHOTO_YEAR]);
            model.setYear(cursor.getInt(yearIndex));

            int widthIndex = cursor.getColumnIndex(BabyPhotoInfoModel.COLUMN_NAME[PHOTO_WIDTH]);
            model.setPhotoWidth(cursor.getInt(widthIndex));

            int heightIndex = cursor.getColumnIndex(BabyPhotoInfoModel.COLUMN_NAME[PHOTO_HEIGHT]);
            model.setPhotoHeight(cursor.getInt(heightIndex));

            int timeIndex = cursor.getColumnIndex(BabyPhotoInfoModel.COLUMN_NAME[PHOTO_TIME]);
            // The time column is read as a string and parsed. A null or non-numeric value makes
            // parseLong throw, which stops the mapping at this point.
            model.setPhotoTime(Long.parseLong(cursor.getString(timeIndex)));

            int markIndex = cursor.getColumnIndex(BabyPhotoInfoModel.COLUMN_NAME[PHOTO_MARK]);
            model.setMark(cursor.getInt(markIndex));

            int isReadIndex = cursor.getColumnIndex(BabyPhotoInfoModel.COLUMN_NAME[IS_READ]);
            int isRead = cursor.getInt(isReadIndex);
            // Only exactly 1 counts as read; 0 or any other number gives false.
            if (isRead == 1) {
                model.setRead(true);
            } else {
                model.setRead(false);
            }
            int localUrlIndex = cursor.getColumnIndex(BabyPhotoInfoModel.COLUMN_NAME[PHOTO_LOCAL_URL]);
            model.setLocalUrl(cursor.getString(localUrlIndex));

            int stateIndex = cursor.getColumnIndex(BabyPhotoInfoModel.COLUMN_NAME[PHOTO_STATE]);
            model.setPhotState(cursor.getInt(stateIndex));

            int tCntIndex = cursor.getColumnIndex(BabyPhotoInfoModel.COLUMN_NAME[TIP_CNT]);
            model.setTipCnt(cursor.getInt(tCntIndex));

            int tNameIndex = cursor.getColumnIndex(BabyPhotoInfoModel.COLUMN_NAME[TIP_NAME]);
            model.setTipName(cursor.getString(tNameIndex));

            int puIndex = cursor.getColumnIndex(BabyPhotoInfoModel.COLUMN_NAME[PHOTO_UPLOAD_URL]);
            model.setUploadUrl(cursor.getString(puIndex));

            int recordIndex = cursor.getColumnIndex(BabyPhotoInfoModel.COLUMN_NAME[PHOTO_RECORD_PATH]);
            model.setRecordPath(cursor.getString(recordIndex));

            int ossPathIndex = cursor.getColumnIndex(BabyPhotoInfoModel.COLUMN_NAME[OSS_PATH]);
            model.setVioceOssPath(cursor.getString(ossPathIndex));

            int serPathIndex = cursor.getColumnIndex(BabyPhotoInfoModel.COLUMN_NAME[SERVICE_PATH]);
            model.setVioceServicePath(cursor.getString(serPathIndex));

            int voiceIndex = cursor.getColumnIndex(BabyPhotoInfoModel.COLUMN_NAME[VOICE_UPLOAD_SUCCESSS]);
            model.setVioceUploadSuccess(cursor.getInt(voiceIndex));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Deletes every row with this photo id, passing the id as a bound argument, and then
     * dispatches a BABY_PHOTO_THUM event whether or not a row matched. An exception skips the
     * event and returns false.
     */
    public boolean delePhotoId(int id) {
        boolean res = false;
        try {
            openWritableDB();
            res = delete(getTableName(), BabyPhotoInfoModel.COLUMN_NAME[PHOTO_ID_INDEX] + " =  ? ", new String[]{""+id});
            EventCenter.dispatch(new Event(Source.BABY_PHOTO_THUM));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Returns all rows that share one photo id; unlike getPhotoInfoById, it keeps every match. The
     * list exists before the try block, so an error yields whatever was collected so far, possibly
     * empty, and never null.
     */
    public List<BabyPhotoInfoModel> getVoicePhotoListByPhotoId(int id) {
        List<BabyPhotoInfoModel> list = new ArrayList<BabyPhotoInfoModel>();
        Cursor cursor = null;
        try {
            openReadableDB();
            StringBuilder sb = new StringBuilder();
            sb.append("select * from ");
            sb.append(getTableName());
            sb.append(" where ");
            sb.append(BabyPhotoInfoModel.COLUMN_NAME[PHOTO_ID_INDEX]);
            sb.append(" = ");
            sb.append(id);
            cursor = query(sb.toString());

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    list.add(createPhotoModel(cursor));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return list;
    }

    /**
     * Selects rows whose voice upload flag is not 1. Under SQL rules a NULL in that column does
     * not satisfy <> 1, so such rows are not returned. Errors give the rows collected so far.
     */
    public List<BabyPhotoInfoModel> getFailBabyVoicePhotoList() {
        List<BabyPhotoInfoModel> list = new ArrayList<BabyPhotoInfoModel>();
        Cursor cursor = null;
        try {
            openReadableDB();
            StringBuilder sb = new StringBuilder();
            sb.append("select * from ");
            sb.append(getTableName());
            sb.append(" where ");
            sb.append(BabyPhotoInfoModel.COLUMN_NAME[VOICE_UPLOAD_SUCCESSS]);
            sb.append(" <> 1");
            cursor = query(sb.toString());

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    list.add(createPhotoModel(cursor));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return list;
    }

    /**
     * Selects rows whose state equals the value of PhotoState.SENDING. The result is null on error
     * and an empty list when none match.
     */
    public List<BabyPhotoInfoModel> get2BeSendPhotoList() {
        List<BabyPhotoInfoModel> list = null;
        Cursor cursor = null;
        try {
            openReadableDB();
            list = new ArrayList<BabyPhotoInfoModel>();
            StringBuilder sb = new StringBuilder();
            sb.append("select * from ");
            sb.append(getTableName());
            sb.append(" where ");
            sb.append(BabyPhotoInfoModel.COLUMN_NAME[PHOTO_STATE]);
            sb.append(" = ");
            sb.append(PhotoState.SENDING.value());
            cursor = query(sb.toString());

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    list.add(createPhotoModel(cursor));
                }
            }
        } catch (Exception e) {
            list = null;
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return list;
    }

    /**
     * Row-id counterpart of delePhotoId, with the same event dispatch after the delete and false
     * on exception.
     */
    public boolean deletedId(long id) {
        boolean res = false;
        try {
            openWritableDB();
            res = delete(getTableName(), BabyPhotoInfoModel.COLUMN_NAME[ID_INDEX] + " =  ? ", new String[]{""+id});
            EventCenter.dispatch(new Event(Source.BABY_PHOTO_THUM));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    
    }

    /**
     * Row-id counterpart of isInPhotoTable, built by buildQuerySqlById; an empty result or any
     * error reports false.
     */
    public boolean isHasIdInTable(long id) {
        Cursor cursor = null;
        boolean isHas = false;
        try {
            openReadableDB();
            cursor = query(buildQuerySqlById(id));
            if (checkCursorAvaible(cursor)) {
                if (cursor.moveToFirst()) {
                    isHas = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            isHas = false;
        } finally {
            closeDb(cursor);
        }
        return isHas;
    }

    private String buildQuerySqlById(long id) {
        StringBuilder sb = new StringBuilder();
        sb.append("select * from ");
        sb.append(getTableName());
        sb.append(" where ");
        sb.append(BabyPhotoInfoModel.COLUMN_NAME[ID_INDEX]);
        sb.append(" = ");
        sb.append(id);
        return sb.toString();
    }

    /**
     * Writes only the tip count for this photo id, then returns the row re-read through
     * getPhotoInfoById, so the caller gets the stored values rather than its own model. If no row
     * has the photo id, or an exception is thrown before that return, the passed-in model comes
     * back unchanged. Null input returns null.
     */
    public BabyPhotoInfoModel updateBabyPraises(BabyPhotoInfoModel info) {
        if (info == null) {
            return null;
        }
        try {
            openWritableDB();
            ContentValues values = new ContentValues();
            values.put(BabyPhotoInfoModel.COLUMN_NAME[TIP_CNT], info.getTipCnt());
            if (isInPhotoTable(info.getPhotoId())) {
                update("baby_photo_info_table", values, BabyPhotoInfoModel.COLUMN_NAME[PHOTO_ID_INDEX] + " = ?",
                    new String[]{String.valueOf(info.getPhotoId())});
                // If this re-read fails, getPhotoInfoById returns null, and that null is returned
                // as is instead of the input model.
                BabyPhotoInfoModel model = getPhotoInfoById(info.getPhotoId());
                return model;
            } else {
                Log.e("没有啊", "没有啊。。。。。。。。。。。");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }
}
