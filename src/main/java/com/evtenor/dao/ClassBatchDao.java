/*
 * Reads and writes rows of class_batch_table through the query, insert, update, delete and closeDb
 * helpers inherited from AbstractDao. createClassBatchModel turns each cursor row into a
 * ClassBatchModel, and buildContentValues turns a model back into column values. The query and
 * write methods open the database first and build SQL by joining column names from
 * ClassBatchModel.COLUMN_NAME with the argument values. They catch exceptions, print them, and
 * return null, 0, false or nothing instead of throwing. Most list queries sort newest first in SQL
 * and then insert each row at index 0, so the returned lists run in the reverse of the SQL order.
 * Two methods expand models into ClassBatchInfo objects, pulling comments and photos from the
 * ClassCommentDao and ClassPhotoDao passed in.
 */
package com.evtenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.evtenor.dao.model.ClassBatchModel;
import com.evtenor.model.ClassBatchInfo;
import com.evtenor.utils.MyUserUtil;

import java.util.ArrayList;
import java.util.List;

import static android.content.ContentValues.TAG;

/**
 * Subclass of AbstractDao whose only override is getTableName; every table access below goes
 * through the inherited open, query, insert, update, delete and closeDb helpers.
 */
public class ClassBatchDao extends AbstractDao {

    /**
     * @param mContext
     */
    public ClassBatchDao(Context mContext) {
        // Only hands the context to AbstractDao; no database is opened here, since each method
        // opens its own before use.
        super(mContext);
    }

    /**
     * 从数据库中按照批次添加的顺序由近及远的进行查询
     * @param start  查询的开始位置
     * @param count  查询的条数
     * @param classId 班级id
     * @return  List<ClassBatchModel>
     */
    public List<ClassBatchModel> getClassBatchList(int start, int count,int classId) {
        // Returns one page of a single class's batches, or an empty list when nothing matches and
        // null on any exception. For example, start 20 and count 10 take the 21st to 30th newest
        // rows by batch time, and the add(0, ...) loop returns them oldest first.
        Cursor cursor = null;
        List<ClassBatchModel> data = null;
        try {
            openReadableDB();
            data = new ArrayList<ClassBatchModel>();
            // classId, start and count are joined in as ints; "limit start , count" is SQLite's
            // offset-then-count form, so start is the number of rows skipped.
            String sql = "select * from " + getTableName() + " where " +ClassBatchModel.COLUMN_NAME[ClassBatchModel.CLASS_ID]+" = "+classId  +
                    " order by " + ClassBatchModel.COLUMN_NAME[ClassBatchModel.BATCH_TIME]  +
                    " desc limit " + start + " , " + count ;
            cursor = query(sql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    data.add(0, createClassBatchModel(cursor));
                }
            }
            // Closed as soon as the rows are read; the finally block closes it again so the
            // exception path also releases the cursor.
            closeDb(cursor);
            // This loop only writes each class name to the error log under the ContentValues TAG
            // constant; it leaves the list unchanged.
            for (int i=0; i<data.size(); i++){
                ClassBatchModel classBatchModel = data.get(i);
                Log.e(TAG, classId+"数据库查询出来的: "+classBatchModel.getClassName());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeDb(cursor);
        }
        return data;
    }

    public List<ClassBatchModel> checkAllClassBatchList(int start, int count) {
        // Pages across all classes ordered by batch id rather than batch time, descending in SQL
        // and reversed by add(0, ...). Batch ids 9, 7, 5 selected for start 0 and count 3
        // therefore come back as 5, 7, 9.
        Cursor cursor = null;
        List<ClassBatchModel> data = null;
        try {
            openReadableDB();
            data = new ArrayList<ClassBatchModel>();
            String sql = "select * from " + getTableName()  +
                    " order by " + ClassBatchModel.COLUMN_NAME[ClassBatchModel.BATCH_ID]  +
                    " desc limit " + start + " , " + count ;
            cursor = query(sql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    data.add(0, createClassBatchModel(cursor));
                }
            }
            closeDb(cursor);
            for (int i=0; i<data.size(); i++){
                ClassBatchModel classBatchModel = data.get(i);
                Log.e(TAG, "数据库查询出来的: "+classBatchModel.getClassName());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeDb(cursor);
        }
        return data;
    }

    public List<ClassBatchModel> getClassBatchList(int start, int count) {
        // Same paging as the class-filtered overload, but across every class and without the
        // logging loop: newest batch time first in SQL, oldest first in the returned page.
        Cursor cursor = null;
        List<ClassBatchModel> data = null;
        try {
            openReadableDB();
            data = new ArrayList<ClassBatchModel>();
            String sql = "select * from " + getTableName()  +
                    " order by " + ClassBatchModel.COLUMN_NAME[ClassBatchModel.BATCH_TIME]  +
                    " desc limit " + start + " , " + count ;
            cursor = query(sql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    data.add(0, createClassBatchModel(cursor));
                }
            }
            closeDb(cursor);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeDb(cursor);
        }
        return data;
    }

    /**
     * 从数据库中获得全部批次的列表
     * @param classId  班级id，为0时查询全部
     */
    public List<ClassBatchModel> getAllClassBatchListByClassId(int classId) {
        // Reads every matching row with no limit, and adds the class filter only for a non-zero
        // classId. Rows leave SQL newest batch time first and are returned oldest first.
        Cursor cursor = null;
        List<ClassBatchModel> data = null;
        try {
            openReadableDB();
            data = new ArrayList<ClassBatchModel>();
            String pass;
            if(classId == 0){
                pass = "select * from " + getTableName() + " order by " +
                        ClassBatchModel.COLUMN_NAME[ClassBatchModel.BATCH_TIME]+" desc";
            }else{
                pass =  "select * from " + getTableName() + " where " +
                        ClassBatchModel.COLUMN_NAME[ClassBatchModel.CLASS_ID]+" = "+classId +
                        " order by " + ClassBatchModel.COLUMN_NAME[ClassBatchModel.BATCH_TIME]+" desc";
            }
            cursor = query(pass);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    data.add(0, createClassBatchModel(cursor));
                }
            }
            closeDb(cursor);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeDb(cursor);
        }
        return data;
    }

    public List<ClassBatchModel> getAllClassBatchList() {
        // Whole table with no filter or limit, returned in ascending batch time after the add(0,
        // ...) reversal; an empty table yields an empty list, not null.
        Cursor cursor = null;
        List<ClassBatchModel> data = null;
        try {
            openReadableDB();
            data = new ArrayList<ClassBatchModel>();
            String sql = "select * from " + getTableName() + " order by " + ClassBatchModel.COLUMN_NAME[ClassBatchModel.BATCH_TIME]+" desc" ;

            cursor = query(sql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    data.add(0, createClassBatchModel(cursor));
                }
            }
            closeDb(cursor);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeDb(cursor);
        }
        return data;
    }

    public List<ClassBatchModel> getAllClassBatchList(int userId, int classId) {
        // Selects every row whose sender column equals userId, newest batch time first in SQL,
        // then reversed into ascending order like the other full reads.
        Cursor cursor = null;
        List<ClassBatchModel> data = null;
        try {
            openReadableDB();
            String sql = "select * from " + getTableName() + " where " +
                    ClassBatchModel.COLUMN_NAME[ClassBatchModel.SENDER_ID]+"=" + userId +
                    " order by " + ClassBatchModel.COLUMN_NAME[ClassBatchModel.BATCH_TIME]+" desc";
            data = new ArrayList<ClassBatchModel>();
            cursor = query(sql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    data.add(0, createClassBatchModel(cursor));
                }
            }
            closeDb(cursor);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeDb(cursor);
        }
        return data;
    }


    /**
     * 根据id获得批次实体
     */
    public ClassBatchModel getClassBatchModelById(long id) {
        // Looks up by the local ID column. If several rows matched, the loop would keep the last
        // one read. Null means either no row or an exception.
        Cursor cursor = null;
        ClassBatchModel classBatchModel =null;
        String sql;
        try {
            openReadableDB();
            sql = "select * from " + getTableName() + " where " +
                    ClassBatchModel.COLUMN_NAME[ClassBatchModel.ID]+"=" + id +
                    " order by " + ClassBatchModel.COLUMN_NAME[ClassBatchModel.BATCH_TIME]+" desc";

            cursor = query(sql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                   classBatchModel= createClassBatchModel(cursor);
                }
            }
            closeDb(cursor);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeDb(cursor);
        }
        return classBatchModel;
    }

    /**
     * 增加批次
     * @param classBatchModel
     * @return
     */
    public long addClassBatch(final ClassBatchModel classBatchModel) {
        // A null model returns 0 without touching the database; otherwise the value from insert is
        // returned, or 0 if an exception is thrown.
        if (classBatchModel == null) return 0;
        try {
            openWritableDB();
            ContentValues values = buildContentValues(classBatchModel);
            return insert(getTableName(), null, values);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 重新设置batch的id
     * @param classBatchModel
     */
    public void updateBatchId(final ClassBatchModel classBatchModel){
        if (classBatchModel == null) return ;
        try {
            openWritableDB();
            ContentValues values = new ContentValues();
            // Only the batch id column changes, and the row is found by the model's local ID, so
            // the model must carry the ID of a stored row or no row is updated.
            values.put(ClassBatchModel.COLUMN_NAME[ClassBatchModel.BATCH_ID],classBatchModel.getBatchId());
            update(getTableName(), values, ClassBatchModel.COLUMN_NAME[ClassBatchModel.ID] + "= ?",
                    new String[]{String.valueOf(classBatchModel.getId())});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改批次点赞数和是否点赞
     * @param classBatchModel
     */
    public void updateBatchPraise(final ClassBatchModel classBatchModel){
        if (classBatchModel == null) return ;
        try {
            openWritableDB();
            ContentValues values = new ContentValues();
            // Writes just the praise-count and is-praise columns for the row with the model's
            // local ID; every other column keeps its stored value.
            values.put(ClassBatchModel.COLUMN_NAME[ClassBatchModel.PRAISE_NUMBER],classBatchModel.getPraiseNumber());
            values.put(ClassBatchModel.COLUMN_NAME[ClassBatchModel.IS_PRAISE],classBatchModel.getIsPraise());
            update(getTableName(), values, ClassBatchModel.COLUMN_NAME[ClassBatchModel.ID] + "= ?",
                    new String[]{String.valueOf(classBatchModel.getId())});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据Id获得批次实体
     */
    public ClassBatchModel getClassBatchById(long id) {
        Cursor cursor = null;
        ClassBatchModel classBatchModel = null;
        String sql;
        try {
            openReadableDB();
            // When MyUserUtil.getClassId() is non-zero, the row must also belong to that class, so
            // an ID stored under another class yields null. With 0, only the ID is matched.
            if(MyUserUtil.getClassId()!=0){
                sql = "select * from " + getTableName()+" where "+
                        ClassBatchModel.COLUMN_NAME[ClassBatchModel.ID]+" = "+id +" and "+
                        ClassBatchModel.COLUMN_NAME[ClassBatchModel.CLASS_ID]+" = "+MyUserUtil.getClassId() ;
            }else {
                sql = "select * from " + getTableName()+" where "+
                        ClassBatchModel.COLUMN_NAME[ClassBatchModel.ID]+" = "+id ;
            }
            cursor = query(sql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    classBatchModel = createClassBatchModel(cursor);
                    Log.e(TAG, "getClassBatchById"+classBatchModel.getClassName());
                }
            }
            closeDb(cursor);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeDb(cursor);
        }
        return classBatchModel;
    }

    /**
     * 根据Id获得BatchModel
     * @param id
     * @return
     */
    public ClassBatchModel getBatchById(long id){
        Cursor cursor = null;
        ClassBatchModel classBatchModel = null;
        String sql;
        try {
            openReadableDB();
            // Same lookup as getClassBatchById without the class filter. It logs the class name of
            // each row read and returns the last one, or null when none matches.
            sql = "select * from " + getTableName()+" where "+ClassBatchModel.COLUMN_NAME[ClassBatchModel.ID]+" = "+id ;
            cursor = query(sql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    classBatchModel = createClassBatchModel(cursor);
                    Log.e(TAG, "getClassBatchById"+classBatchModel.getClassName());
                }
            }
            closeDb(cursor);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeDb(cursor);
        }
        return classBatchModel;
    }

    /**
     * 增加批次和修改批次
     * @param batchModel
     */
    public void updateAndAddClassBatch(ClassBatchModel batchModel){
        if (batchModel == null) return;
        try {
            openWritableDB();
            ContentValues values = buildContentValues(batchModel);
            // Upsert keyed on batch id, not on the local ID: isHasIdInTable decides between update
            // and insert. The update rewrites every row holding that batch id with all model
            // columns except ID, which buildContentValues never sets.
            if (isHasIdInTable(batchModel.getBatchId())) {
                update(getTableName(), values, ClassBatchModel.COLUMN_NAME[ClassBatchModel.BATCH_ID] + "= ?",
                        new String[]{String.valueOf(batchModel.getBatchId())});
            } else {
                insert(getTableName(), null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断对应的表里是不是有这个字段的内容
     * @param id
     * @return
     */
    public boolean isHasIdInTable(int id){
        Cursor cursor = null;
        try {
            openReadableDB();
            cursor = query(buildQuerySql(id));
            // True only when the cursor is non-null, has at least one row, is still open and can
            // move to its first row. Returning from inside try still runs the finally block, which
            // closes the cursor.
            if (checkCursorAvaible(cursor) && cursor.moveToFirst()) {
                return true;
            }
            closeDb(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return false;
    }

    /**
     * 拼接数据库查询语言
     * @param id
     * @return
     */
    private String buildQuerySql(int id) {
        // Matches on the batch id column, unlike buildQuerySqlById, which matches the local ID
        // column.
        return "select * from "+ getTableName() + " where "+ ClassBatchModel.COLUMN_NAME[ClassBatchModel.BATCH_ID]+"="+id;
    }

    /**
     * 判断是否有这个字段的内容
     * @param id
     * @return
     */
    public boolean isHasInTable(int id){
        Cursor cursor = null;
        try {
            openReadableDB();
            cursor = query(buildQuerySqlById(id));
            // Same existence check as isHasIdInTable, but against the local ID column through
            // buildQuerySqlById.
            if (checkCursorAvaible(cursor) && cursor.moveToFirst()) {
                return true;
            }
            closeDb(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return false;
    }

    private String buildQuerySqlById(int id) {
        // Builds the local-ID lookup used only by isHasInTable; id is joined in as an int.
        return "select * from "+ getTableName() + " where "+ ClassBatchModel.COLUMN_NAME[ClassBatchModel.ID]+"="+id;
    }

    public boolean deleteId(long fileId) {
        // Deletes by the local ID column, passing the id as a bound argument rather than inside
        // the SQL text. Returns what delete reports, or false when an exception is thrown.
        boolean ok = false;
        try {
            openWritableDB();
            ok = delete(getTableName(), ClassBatchModel.COLUMN_NAME[ClassBatchModel.ID] + " = ?", new String[]{"" + fileId});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ok;
    }

    /**
     * @param batchId 根据batchId删除批次
     * @return
     */
    public boolean deleteBatchByBatchId(int batchId) {
        // Deletes every row with this batch id, which can be more than one row, logs the boolean
        // outcome, and returns false on an exception.
        boolean ok = false;
        try {
            openWritableDB();
            ok = delete(getTableName(), ClassBatchModel.COLUMN_NAME[ClassBatchModel.BATCH_ID] + " = ?", new String[]{"" + batchId});
            Log.e("删除",ok+"删除结果");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ok;
    }

    @Override
    String getTableName() {
        // Names the one table that every query, insert, update and delete in this class targets,
        // including the SQL strings concatenated here.
        return "class_batch_table";
    }

    /**
     * Copies the current cursor row into a new model column by column, so the caller must already
     * have moved the cursor onto a row. If any read throws, for example when a column is absent
     * and getColumnIndex gives -1, the remaining setters are skipped and the partly filled model
     * is still returned.
     */
    private ClassBatchModel createClassBatchModel(Cursor cursor) {
        ClassBatchModel bean = new ClassBatchModel();
        try {
            bean.setBatchId(cursor.getInt(cursor.getColumnIndex(ClassBatchModel.COLUMN_NAME[ClassBatchModel.BATCH_ID])));
            bean.setBatchTime(cursor.getString(cursor.getColumnIndex(ClassBatchModel.COLUMN_NAME[ClassBatchModel.BATCH_TIME])));
            bean.setSenderId(cursor.getInt(cursor.getColumnIndex(ClassBatchModel.COLUMN_NAME[ClassBatchModel.SENDER_ID])));
            bean.setSenderName(cursor.getString(cursor.getColumnIndex(ClassBatchModel.COLUMN_NAME[ClassBatchModel.SENDER_NAME])));
            bean.setSenderIconUri(cursor.getString(cursor.getColumnIndex(ClassBatchModel.COLUMN_NAME[ClassBatchModel.SENDER_ICON_URI])));
            bean.setDescription(cursor.getString(cursor.getColumnIndex(ClassBatchModel.COLUMN_NAME[ClassBatchModel.DESCRIPTION])));
            bean.setClassId(cursor.getInt(cursor.getColumnIndex(ClassBatchModel.COLUMN_NAME[ClassBatchModel.CLASS_ID])));
            bean.setId(cursor.getLong(cursor.getColumnIndex(ClassBatchModel.COLUMN_NAME[ClassBatchModel.ID])));
            bean.setLasTime(cursor.getInt(cursor.getColumnIndex(ClassBatchModel.COLUMN_NAME[ClassBatchModel.LAST_TIME])));
            bean.setSendState(cursor.getInt(cursor.getColumnIndex(ClassBatchModel.COLUMN_NAME[ClassBatchModel.SEND_STATE])));
            bean.setClassName(cursor.getString(cursor.getColumnIndex(ClassBatchModel.COLUMN_NAME[ClassBatchModel.CLASS_NAME])));
            bean.setSchoolName(cursor.getString(cursor.getColumnIndex(ClassBatchModel.COLUMN_NAME[ClassBatchModel.SCHOOL_NAME])));
            bean.setBatchPrivileges(cursor.getInt(cursor.getColumnIndex(ClassBatchModel.COLUMN_NAME[ClassBatchModel.BATCH_PRIVILEGES])));
            bean.setPraiseNumber(cursor.getInt(cursor.getColumnIndex(ClassBatchModel.COLUMN_NAME[ClassBatchModel.PRAISE_NUMBER])));
            bean.setIsPraise(cursor.getInt(cursor.getColumnIndex(ClassBatchModel.COLUMN_NAME[ClassBatchModel.IS_PRAISE])));
            bean.setContentUrl(cursor.getString(cursor.getColumnIndex(ClassBatchModel.COLUMN_NAME[ClassBatchModel.CONTENT_URL])));
            bean.setContentType(cursor.getInt(cursor.getColumnIndex(ClassBatchModel.COLUMN_NAME[ClassBatchModel.CONTENT_TYPE])));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    private ContentValues buildContentValues(ClassBatchModel classBatchModel) {
        // The model must not be null, because its school name is logged first. Every field is
        // mapped to its column except the local ID, so inserts built from these values leave ID to
        // the database and updates never change it.
        Log.e(TAG, "buildContentValues: "+classBatchModel.getSchoolName());
        ContentValues values = new ContentValues();
        values.put(ClassBatchModel.COLUMN_NAME[ClassBatchModel.BATCH_ID], classBatchModel.getBatchId());
        values.put(ClassBatchModel.COLUMN_NAME[ClassBatchModel.BATCH_TIME], classBatchModel.getBatchTime());
        values.put(ClassBatchModel.COLUMN_NAME[ClassBatchModel.SENDER_ID], classBatchModel.getSenderId());
        values.put(ClassBatchModel.COLUMN_NAME[ClassBatchModel.SENDER_NAME], classBatchModel.getSenderName());
        values.put(ClassBatchModel.COLUMN_NAME[ClassBatchModel.SENDER_ICON_URI], classBatchModel.getSenderIconUri());
        values.put(ClassBatchModel.COLUMN_NAME[ClassBatchModel.DESCRIPTION], classBatchModel.getDescription());
        values.put(ClassBatchModel.COLUMN_NAME[ClassBatchModel.CLASS_ID], classBatchModel.getClassId());
        values.put(ClassBatchModel.COLUMN_NAME[ClassBatchModel.LAST_TIME],classBatchModel.getLastTime());
        values.put(ClassBatchModel.COLUMN_NAME[ClassBatchModel.SEND_STATE],classBatchModel.getSendState());
        values.put(ClassBatchModel.COLUMN_NAME[ClassBatchModel.CLASS_NAME],classBatchModel.getClassName());
        values.put(ClassBatchModel.COLUMN_NAME[ClassBatchModel.SCHOOL_NAME],classBatchModel.getSchoolName());
        values.put(ClassBatchModel.COLUMN_NAME[ClassBatchModel.BATCH_PRIVILEGES],classBatchModel.getBatchPrivileges());
        values.put(ClassBatchModel.COLUMN_NAME[ClassBatchModel.PRAISE_NUMBER],classBatchModel.getPraiseNumber());
        values.put(ClassBatchModel.COLUMN_NAME[ClassBatchModel.IS_PRAISE],classBatchModel.getIsPraise());
        values.put(ClassBatchModel.COLUMN_NAME[ClassBatchModel.CONTENT_TYPE],classBatchModel.getContentType());
        values.put(ClassBatchModel.COLUMN_NAME[ClassBatchModel.CONTENT_URL],classBatchModel.getContentUrl());
        return values;
    }

    /**
     * 获得班级列表含有所有的评论和 图片url之类的
     * @param start
     * @param count
     * @param classId
     * @param commentDao
     * @param photoDao
     * @return
     */
    public List<ClassBatchInfo> getClassBatchList(int start, int count, int classId, ClassCommentDao commentDao, ClassPhotoDao
            photoDao) {
        Cursor cursor = null;
        // Reads a page of one class exactly as the three-argument getClassBatchList does, then
        // expands each model, in the reversed order, through createClassBatchInfo. The DAO lookups
        // run after the cursor is closed, and an exception from any of them makes the whole method
        // return null.
        List<ClassBatchModel> classBatchlist = null;
        List<ClassBatchInfo> data = null;
        try {
            openReadableDB();
            classBatchlist = new ArrayList<ClassBatchModel>();
            String sql = "select * from " + getTableName() + " where " + ClassBatchModel.COLUMN_NAME[ClassBatchModel.CLASS_ID] + " = " + classId +
                    " order by " + ClassBatchModel.COLUMN_NAME[ClassBatchModel.BATCH_TIME] +
                    " desc limit " + start + " , " + count;
            cursor = query(sql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    classBatchlist.add(0, createClassBatchModel(cursor));
                }
            }
            closeDb(cursor);
            data = new ArrayList<ClassBatchInfo>();
            for (int i = 0; i < classBatchlist.size(); i++) {
                data.add(createClassBatchInfo(classBatchlist.get(i),commentDao,photoDao));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeDb(cursor);
        }
        return data;
    }

    /**
     * 获得班级列表含有所有的评论和 图片url之类的
     * @param start     起始位置
     * @param count     条数
     * @param classId   班级id
     * @param commentDao    评论的数据库
     * @param photoDao      图片的数据库
     * @param senderId      发送者的id
     * @return  获得班级的列表
     */
    public List<ClassBatchInfo> getPersonClassBatchList(int start, int count, int classId, ClassCommentDao commentDao, ClassPhotoDao
            photoDao,int senderId) {
        // Filters by both class and sender and orders by batch id instead of batch time. For
        // example, start 0 and count 5 take the sender's five highest batch ids and return them
        // lowest first, each expanded with its comments and photos.
        Cursor cursor = null;
        List<ClassBatchModel> classBatchlist = null;
        List<ClassBatchInfo> data = null;
        try {
            openReadableDB();
            classBatchlist = new ArrayList<ClassBatchModel>();
            String sql = "select * from " + getTableName() + " where " + ClassBatchModel.COLUMN_NAME[ClassBatchModel.CLASS_ID] + " = " + classId +" and "+
                    ClassBatchModel.COLUMN_NAME[ClassBatchModel.SENDER_ID] + " = " + senderId
                    + " order by " + ClassBatchModel.COLUMN_NAME[ClassBatchModel.BATCH_ID] +
                    " desc limit " + start + " , " + count;
            cursor = query(sql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    classBatchlist.add(0, createClassBatchModel(cursor));
                }
            }
            closeDb(cursor);
            data = new ArrayList<ClassBatchInfo>();
            for (int i = 0; i < classBatchlist.size(); i++) {
                data.add(createClassBatchInfo(classBatchlist.get(i),commentDao,photoDao));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeDb(cursor);
        }
        return data;
    }


    /**
     * Copies the display fields, then picks the source of child data. A non-zero batch id loads
     * comments and photos keyed by batch id. Batch id 0 loads photos by the local ID and leaves
     * the comment list unset. Class name, send state and praise fields are not copied.
     */
    private ClassBatchInfo createClassBatchInfo(ClassBatchModel classBatchlist, ClassCommentDao commentDao, ClassPhotoDao photoDao) {
        ClassBatchInfo classBatchInfo = new ClassBatchInfo();
        classBatchInfo.setId(classBatchlist.getId());
        classBatchInfo.setBatchId(classBatchlist.getBatchId());
        classBatchInfo.setBatchTime(classBatchlist.getBatchTime());
        classBatchInfo.setDescription(classBatchlist.getDescription());
        classBatchInfo.setSenderId(classBatchlist.getSenderId());
        classBatchInfo.setSenderLconUri(classBatchlist.getSenderIconUri());
        classBatchInfo.setSenderName(classBatchlist.getSenderName());
        if(classBatchlist.getBatchId()!=0){
            classBatchInfo.setCommentList(commentDao.getBatchCommentList(classBatchlist.getBatchId()));
            classBatchInfo.setPhotoList(photoDao.getBatchPhotoList(classBatchlist.getBatchId()));
        }else{
            classBatchInfo.setPhotoList(photoDao.getListPtoByClassId(classBatchlist.getId()));
        }
        return classBatchInfo;
    }


    public ClassBatchInfo getClassBatchInfo(ClassBatchModel classBatchlist, ClassPhotoDao
            photoDao) {
        // Always loads photos by the local ID and never loads comments, whatever the batch id; its
        // only database work is the single photoDao call.
        ClassBatchInfo classBatchInfo = new ClassBatchInfo();
        classBatchInfo.setId(classBatchlist.getId());
        classBatchInfo.setBatchId(classBatchlist.getBatchId());
        classBatchInfo.setBatchTime(classBatchlist.getBatchTime());
        classBatchInfo.setDescription(classBatchlist.getDescription());
        classBatchInfo.setSenderId(classBatchlist.getSenderId());
        classBatchInfo.setSenderLconUri(classBatchlist.getSenderIconUri());
        classBatchInfo.setSenderName(classBatchlist.getSenderName());
        classBatchInfo.setPhotoList(photoDao.getListPtoByClassId(classBatchlist.getId()));
        return classBatchInfo;
    }


    /**
     * 增加对应的batch的列表
     * @param list
     * @return
     */
    public int addClassBatchList(List<ClassBatchModel> list) {
        // Null or empty input returns 0. A model is inserted only when no row already holds its
        // batch id, so a repeat of an id already inserted, from the table or earlier in the same
        // list, is skipped. count tallies the inserts attempted, not their results, and an
        // exception ends the loop with the count reached so far.
        if (list == null || list.size() <= 0) return 0;
        int count = 0;
        try {
            openWritableDB();
            for (ClassBatchModel commentModel : list) {
                if (!isHasIdInTable(commentModel.getBatchId())) {
                    insert(getTableName(), null, buildContentValues(commentModel));
                    count++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    private boolean checkCursorAvaible(Cursor cursor) {
        // The null test comes first so the later calls never run on null; then the cursor must
        // hold at least one row and still be open.
        return cursor != null && cursor.getCount() > 0 && !cursor.isClosed();
    }

    /**
     * 清空本地的数据库已有的数据，慎用
     */
    public boolean deleteAllBatch(){
        try {
            openWritableDB();
            // A null where clause removes every row of the table; the method returns false if an
            // exception is thrown.
            return delete(getTableName(),null,null);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 根据batchId
     * @param batchId
     * @return
     */
    public ClassBatchModel getClassBatchByBathchId(int batchId) {
        Cursor cursor = null;
        // Starts from an empty model, so a batch id with no row returns a model with default
        // fields rather than null. Null comes back only on an exception, and with several matches
        // the last row read wins.
        ClassBatchModel classBatchModel = new ClassBatchModel();
        try {
            openReadableDB();
            String sql = "select * from " + getTableName() + " where "+ ClassBatchModel.COLUMN_NAME[ClassBatchModel.BATCH_ID]+"="+batchId;
            cursor = query(sql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    classBatchModel = createClassBatchModel(cursor);
                }
            }
            closeDb(cursor);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeDb(cursor);
        }
        return classBatchModel;
    }

    /**
     * 查询所有未发送成功的批次
     * @return
     */
    public List<Long> getAllUnSendClassBatchList() {
        Cursor cursor = null;
        List<ClassBatchModel> data = null;
        List<Long> idList = null;
        try {
            openReadableDB();
            data = new ArrayList<ClassBatchModel>();
            // Selects rows whose send-state column equals 2 and returns just their local IDs in
            // cursor order, without the add(0, ...) reversal. An empty list means no row matched,
            // and the return inside try still lets finally close the cursor.
            String sql = "select * from " + getTableName() + " where " +
                    ClassBatchModel.COLUMN_NAME[ClassBatchModel.SEND_STATE]+ " = 2 " ;
            cursor = query(sql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    data.add(createClassBatchModel(cursor));
                }
            }
            closeDb(cursor);
            idList = new ArrayList<Long>();
            for (ClassBatchModel classBatchModel:data){
                idList.add(classBatchModel.getId());
            }

            return idList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeDb(cursor);
        }
    }

    /**
     * 查询所有发送成功的批次
     * @return
     */
    public List<Long> getAllSentClassBatchList() {
        Cursor cursor = null;
        List<ClassBatchModel> data = null;
        List<Long> idList = null;
        try {
            openReadableDB();
            data = new ArrayList<ClassBatchModel>();
            // Same as the list above, but for send state 3: it returns the local IDs of matching
            // rows in cursor order, or null on an exception.
            String sql = "select * from " + getTableName() + " where " +
                    ClassBatchModel.COLUMN_NAME[ClassBatchModel.SEND_STATE]+ " = 3 " ;
            cursor = query(sql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    data.add(createClassBatchModel(cursor));
                }
            }
            closeDb(cursor);
            idList = new ArrayList<Long>();
            for (ClassBatchModel classBatchModel:data){
                idList.add(classBatchModel.getId());
            }

            return idList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeDb(cursor);
        }
    }

    public void updateBatchSendState(long batchId, int sendState) {
        try {
            openWritableDB();
            ContentValues values = new ContentValues();
            // The value passed as batchId is matched against the local ID column, the same key the
            // two send-state lists return, so IDs taken from them can be passed straight back
            // here.
            values.put(ClassBatchModel.COLUMN_NAME[ClassBatchModel.SEND_STATE], sendState);
            update(getTableName(), values, ClassBatchModel.COLUMN_NAME[ClassBatchModel.ID] + "= ?",
                    new String[]{String.valueOf(batchId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据batchId_str获取班级批次
     * @param batchId_str
     * @return
     */
    public ClassBatchModel getClassBatchByBatchId(String batchId_str){
        Cursor cursor = null;
        ClassBatchModel classBatchModel = null;
        String sql;
        try {
            openReadableDB();
            // The string is compared with the batch time column. DatabaseUtils.sqlEscapeString
            // wraps it in quotes and doubles any embedded quotes, so it stays one SQL literal. The
            // last matching row is returned, or null when none matches or an exception occurs.
            sql = "select * from " + getTableName() + " where "+
                    ClassBatchModel.COLUMN_NAME[ClassBatchModel.BATCH_TIME] + " = " + DatabaseUtils.sqlEscapeString(batchId_str)
                    + " order by " + ClassBatchModel.COLUMN_NAME[ClassBatchModel.BATCH_TIME]+" desc";
            cursor = query(sql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    classBatchModel = createClassBatchModel(cursor);
                }
            }
            closeDb(cursor);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeDb(cursor);
        }
        return classBatchModel;
    }

    /**
     * 获得BatchId最大的批次
     * @return
     */
    public ClassBatchModel getClassBatchByMaxId() {
        ClassBatchModel classBatchModel = new ClassBatchModel();
        String sql;
        try {
            openReadableDB();
            // Skips rows whose batch id is 0, sorts the rest by batch id descending and keeps one
            // row. For example, stored ids 0, 4 and 12 give the row with 12. An empty result
            // returns the default model created above rather than null.
            sql = "select * from " + getTableName() + " where " +
                    ClassBatchModel.COLUMN_NAME[ClassBatchModel.BATCH_ID] + " <> 0 order by "
                    + ClassBatchModel.COLUMN_NAME[ClassBatchModel.BATCH_ID] + " desc limit 0 , 1";
            // This cursor exists only inside try and is released by the closeDb call after the
            // loop.
            Cursor cursor = query(sql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    classBatchModel = createClassBatchModel(cursor);
                }
            }
            closeDb(cursor);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
        return classBatchModel;
    }
}
