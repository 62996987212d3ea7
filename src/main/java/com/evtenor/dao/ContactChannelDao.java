/*
 * Keeps a local SQLite table of contact channels in step with channel lists from the server, and
 * reads those rows back as ContactChannelModel objects. Two sync entry points take protocol
 * channel lists, one from a full fetch and one from a push notification; for each channel they
 * delete, update or insert, depending on whether a row with that channel id already exists for the
 * current contact school and whether the channel's action is 3. A third entry point merges models
 * that are already built. Rows are keyed by channel id plus school id. Each reading or writing
 * method first opens the database through AbstractDao and catches its own exceptions, so a caller
 * gets a no-op, false, 0 or null rather than a thrown error.
 */
package com.evtenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;

import com.evtenor.dao.model.ContactChannelModel;
import com.evtenor.model.ContactCallBackModel;
import com.evtenor.utils.MyUserUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * contact_channel_table数据库操作类
 *
 */
public class ContactChannelDao extends AbstractDao{
    public ContactChannelDao(Context context) {
        super(context);
    }

    /**
     * Applies a channel list fetched from the server. Both the existence check and the write are
     * scoped to the current contact school. An existing row with action 3 is deleted, and any
     * other existing row is updated. A missing row is inserted unless its action is 3, so a delete
     * for a channel that was never stored is ignored. A null or empty list does nothing. An
     * exception thrown inside the loop ends it, and the channels already handled stay applied.
     */
    public void addChannelListByGetChannelListV2(List<HfProtocol.GetChannelListRes.Channel> listdata){
        if(listdata == null || listdata.size()<=0){
            return;
        }
        try {
            openWritableDB();
            ContactCallBackModel contactCallBackModel = new ContactCallBackModel();
            contactCallBackModel.setNeedRefresh(true);
            for (HfProtocol.GetChannelListRes.Channel model : listdata) {
                //在数据库中判断是否含有这条数据
                Log.e("ContactChannelDao","model.getChannelId()==="+model.getChannelId()+
                        "model.getChannelName()==="+model.getChannelName()+"action==="+model.getAction()+
                        "ContactSchoolId==="+MyUserUtil.getContactSchoolId());
                if (isHasChannelIdInTable(model.getChannelId(),MyUserUtil.getContactSchoolId())){//含有就更新
                    if (model.getAction() ==3){//delete
                        deleteChannelById(model.getChannelId(),MyUserUtil.getContactSchoolId());
                    }else{
                        updateChannelInfoByChannel(model);
                    }
                }else {//不含有就插入
                    if (model.getAction() !=3){//不是delete,就插入
                        addContactChannelModelByChannel(model);
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }
    /**
     * Uses the same delete, update or insert rule as addChannelListByGetChannelListV2, but for
     * channels pushed in a notification. It differs only in the protocol type and in the update
     * and insert helpers it calls.
     */
    public void addChannelListByNotify(List<HfProtocol.NotifyChannelListData.Channel> listdata){
        if(listdata == null || listdata.size()<=0){
            return;
        }
        try {
            openWritableDB();
            ContactCallBackModel contactCallBackModel = new ContactCallBackModel();
            contactCallBackModel.setNeedRefresh(true);
            for (HfProtocol.NotifyChannelListData.Channel model : listdata) {
                //在数据库中判断是否含有这条数据
                if (isHasChannelIdInTable(model.getChannelId(),MyUserUtil.getContactSchoolId())){//含有就更新
                    if (model.getAction() ==3){//delete
                        deleteChannelById(model.getChannelId(),MyUserUtil.getContactSchoolId());
                    }else{
                        updateChannelInfoByChannelNotify(model);
                    }
                }else {//不含有就插入
                    if (model.getAction() !=3){//不是delete,就插入
                        addContactChannelModelByChannelNotify(model);
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Merges models that are already built, with no delete action. A row matching the model's own
     * channel id and school id is updated; otherwise a new row is inserted.
     */
    public void addChannel2Dao(List<ContactChannelModel> listData) {
        if(listData == null || listData.size()<=0){
            return;
        }
        try {
            openWritableDB();
            for (ContactChannelModel model : listData) {
                //在数据库中判断是否含有这条数据
                if (isHasChannelModelInTable(model)){//含有就更新
                    updateChannelInfo(model);
                }else {//不含有就插入
                    // The insert stores the current contact school id rather than the model's
                    // school id. A model that carries another school id therefore fails the check
                    // above under its own school and is inserted under the current one.
                    addContactChannelModel(model);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * 添加联系人分组数据
     *
     * @param model
     */
    public void addContactChannelModel(ContactChannelModel model) {
        if (model == null) {
            return;
        }
        try {
            openWritableDB();
            // Only the synced fields are copied into a fresh model. Sort letters are not copied,
            // so buildContentValues writes whatever a new ContactChannelModel returns for them.
            ContactChannelModel model2Add = new ContactChannelModel();
            model2Add.setChannelId(model.getChannelId());
            model2Add.setServerAnchor(model.getServerAnchor());
            model2Add.setPrivileges(model.getPrivileges());
            model2Add.setChannelIcon(model.getChannelIcon());
            model2Add.setChannelType(model.getChannelType());
            model2Add.setChannelName(model.getChannelName());
            // The school id always comes from the current contact school and replaces any school
            // id on the incoming model.
            model2Add.setSchoolId(MyUserUtil.getContactSchoolId());
            insert("contact_channel_table", null, buildContentValues(model2Add));
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Performs the same insert as addContactChannelModel, but reads the fields from a channel in a
     * fetched list.
     */
    public void addContactChannelModelByChannel(HfProtocol.GetChannelListRes.Channel model) {
        if (model == null) {
            return;
        }
        try {
            openWritableDB();
            ContactChannelModel model2Add = new ContactChannelModel();
            model2Add.setChannelId(model.getChannelId());
            model2Add.setServerAnchor(model.getServerAnchor());
            model2Add.setPrivileges(model.getPrivileges());
            model2Add.setChannelIcon(model.getChannelIcon());
            model2Add.setChannelType(model.getChannelType());
            model2Add.setChannelName(model.getChannelName());
            model2Add.setSchoolId(MyUserUtil.getContactSchoolId());
            insert("contact_channel_table", null, buildContentValues(model2Add));
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Performs the same insert as addContactChannelModel, but reads the fields from a channel in a
     * notification.
     */
    public void addContactChannelModelByChannelNotify(HfProtocol.NotifyChannelListData.Channel model) {
        if (model == null) {
            return;
        }
        try {
            openWritableDB();
            ContactChannelModel model2Add = new ContactChannelModel();
            model2Add.setChannelId(model.getChannelId());
            model2Add.setServerAnchor(model.getServerAnchor());
            model2Add.setPrivileges(model.getPrivileges());
            model2Add.setChannelIcon(model.getChannelIcon());
            model2Add.setChannelType(model.getChannelType());
            model2Add.setChannelName(model.getChannelName());
            model2Add.setSchoolId(MyUserUtil.getContactSchoolId());
            insert("contact_channel_table", null, buildContentValues(model2Add));
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Returns the highest stored server anchor for the school by sorting that column in descending
     * order and taking at most one row. For example, rows with anchors 5, 12 and 9 give 12. It
     * returns 0 when the school has no rows or the query fails.
     */
    public int getMaxServerAnchor(int schoolId) {
        Cursor cursor = null;
        try {
            openReadableDB();
            String sql = "select * from contact_channel_table where " + ContactChannelModel.COLUMN_NAME[SCHOOL_ID] +
                    " =" + schoolId + " order by " + ContactChannelModel.COLUMN_NAME[SERVER_ANCHOR] + " desc limit 0 , 1";
            cursor = query(sql);
            int maxAnchor = 0;
            if (cursor != null) {
                // Because of "limit 0 , 1", this loop runs at most once.
                while (cursor.moveToNext()) {
                    maxAnchor = cursor.getInt(cursor.getColumnIndex(ContactChannelModel.COLUMN_NAME[SERVER_ANCHOR]));
                }
            }
            closeDb(cursor);
            return maxAnchor;
        }catch (Exception e){
            closeDb(cursor);
            e.printStackTrace();
            return 0;
        } finally {
            closeDb(cursor);
        }
    }

    /**
     * 数据库需要操作的column
     */
    private static final int CHANNEL_ID = 1;
    private static final int SERVER_ANCHOR = 2;
    private static final int PRIVILEGES = 3;
    private static final int CHANNEL_ICON = 4;
    private static final int CHANNEL_TYPE = 5;
    private static final int CHANNEL_NAME = 6;
    private static final int SCHOOL_ID = 7;

    /**
     * Builds a full row for inserts, including school id and sort letters. Column names are looked
     * up in ContactChannelModel.COLUMN_NAME through the index constants 1 to 7 above, plus the
     * model's own SORT_LETTERS index.
     */
    private ContentValues buildContentValues(ContactChannelModel model) {
        ContentValues values = new ContentValues();
        values.put(ContactChannelModel.COLUMN_NAME[CHANNEL_ID], model.getChannelId());
        values.put(ContactChannelModel.COLUMN_NAME[SERVER_ANCHOR], model.getServerAnchor());
        values.put(ContactChannelModel.COLUMN_NAME[PRIVILEGES], model.getPrivileges());
        values.put(ContactChannelModel.COLUMN_NAME[CHANNEL_ICON], model.getChannelIcon());
        values.put(ContactChannelModel.COLUMN_NAME[CHANNEL_TYPE], model.getChannelType());
        values.put(ContactChannelModel.COLUMN_NAME[CHANNEL_NAME], model.getChannelName());
        values.put(ContactChannelModel.COLUMN_NAME[SCHOOL_ID], model.getSchoolId());
        values.put(ContactChannelModel.COLUMN_NAME[ContactChannelModel.SORT_LETTERS], model.getSortLetters());
        return values;
    }

    /**
     * Reads every row, whatever its school. An empty table gives an empty list, while a failed
     * query gives null, so callers must handle both results.
     */
    public List<ContactChannelModel> getChannelList(){
        Cursor cursor = null;
        try {
            openReadableDB();
            List<ContactChannelModel> resultList = new ArrayList<>();
            String sql = "select * from contact_channel_table";
            cursor = query(sql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ContactChannelModel model = createContactChannelModel(cursor);
                    resultList.add(model);
                }
            }
            closeDb(cursor);
            return resultList;
        }catch (Exception e){
            closeDb(cursor);
            e.printStackTrace();
            return null;
        } finally {
            closeDb(cursor);
        }
    }

    /**
     * Same as getChannelList, but only rows whose school id equals schoolId are read. No match
     * gives an empty list, and a failure gives null.
     */
    public List<ContactChannelModel> getChannelListBySchoolId(int schoolId){
        Cursor cursor = null;
        try {
            openReadableDB();
            List<ContactChannelModel> resultList = new ArrayList<>();
            String sql = "select * from contact_channel_table where " + ContactChannelModel.COLUMN_NAME[SCHOOL_ID] + " = " + schoolId;
            cursor = query(sql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ContactChannelModel model = createContactChannelModel(cursor);
                    resultList.add(model);
                }
            }
            closeDb(cursor);
            return resultList;
        }catch (Exception e){
            closeDb(cursor);
            e.printStackTrace();
            return null;
        } finally {
            closeDb(cursor);
        }
    }

    /**
     * The LIMIT clause takes "offset , count", so startPage is a row offset, not a page number.
     * For example, startPage 20 with records 10 returns the 21st to 30th rows for the school. No
     * ORDER BY is applied.
     */
    public List<ContactChannelModel> getChannelListBySchoolIdByPage(int schoolId,int startPage, int records){
        Cursor cursor = null;
        try {
            openReadableDB();
            List<ContactChannelModel> resultList = new ArrayList<>();
            String sql = "select * from contact_channel_table" +
                    " where " + ContactChannelModel.COLUMN_NAME[SCHOOL_ID] +
                    " =" + schoolId + " limit " + startPage + " , " + records;
            cursor = query(sql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ContactChannelModel model = createContactChannelModel(cursor);
                    resultList.add(model);
                }
            }
            closeDb(cursor);
            return resultList;
        } catch (Exception e) {
            closeDb(cursor);
            e.printStackTrace();
            return null;
        } finally {
            closeDb(cursor);
        }
    }

    /**
     * Looks up the row by channel id alone, across all schools. If several schools hold the same
     * channel id, the loop keeps the last row the cursor returns. No match, or a failure, gives
     * null.
     */
    public ContactChannelModel getChannelById(int channelId) {
        Cursor cursor = null;
        try {
            openReadableDB();
            String sql = "select * from contact_channel_table" +
                    " where " + ContactChannelModel.COLUMN_NAME[CHANNEL_ID] + " =" + channelId;
            cursor = query(sql);
            ContactChannelModel model = null;
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    model = createContactChannelModel(cursor);
                }
            }
            closeDb(cursor);
            return model;
        }catch (Exception e){
            closeDb(cursor);
            e.printStackTrace();
            return null;
        } finally {
            closeDb(cursor);
        }
    }

    /**
     * Builds a model from the row the cursor is currently on, so the caller must have positioned
     * the cursor first. If reading a column throws, the exception is printed and the model is
     * returned with only the fields set before that point.
     */
    private ContactChannelModel createContactChannelModel(Cursor cursor) {
        ContactChannelModel model = new ContactChannelModel();
        try {
            model.setChannelId(cursor.getInt(cursor.getColumnIndex(ContactChannelModel.COLUMN_NAME[CHANNEL_ID])));
            model.setServerAnchor(cursor.getInt(cursor.getColumnIndex(ContactChannelModel.COLUMN_NAME[SERVER_ANCHOR])));
            model.setPrivileges(cursor.getInt(cursor.getColumnIndex(ContactChannelModel.COLUMN_NAME[PRIVILEGES])));
            model.setChannelIcon(cursor.getInt(cursor.getColumnIndex(ContactChannelModel.COLUMN_NAME[CHANNEL_ICON])));
            model.setChannelType(cursor.getInt(cursor.getColumnIndex(ContactChannelModel.COLUMN_NAME[CHANNEL_TYPE])));
            model.setChannelName(cursor.getString(cursor.getColumnIndex(ContactChannelModel.COLUMN_NAME[CHANNEL_NAME])));
            model.setSchoolId(cursor.getInt(cursor.getColumnIndex(ContactChannelModel.COLUMN_NAME[SCHOOL_ID])));
            model.setSortLetters(cursor.getString(cursor.getColumnIndex(ContactChannelModel.COLUMN_NAME[ContactChannelModel.SORT_LETTERS])));
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return model;
    }

    /**
     * Returns true when a row has both the model's channel id and its school id. A query failure
     * gives false, which sends addChannel2Dao down the insert path.
     */
    public boolean isHasChannelModelInTable(ContactChannelModel model) {
        boolean result = false;
        Cursor cursor = null;
        try {
            openReadableDB();
            cursor = query(buildQuerySqlByModel(model));
            if (checkCursorAvaible(cursor) && cursor.moveToFirst()) {
                result = true;
            }
            closeDb(cursor);
        } catch (Exception e) {
            closeDb(cursor);
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return result;
    }

    /**
     * Performs the same check for explicit ids. The two protocol sync methods use it to choose
     * between update or delete on one side and insert on the other.
     */
    public boolean isHasChannelIdInTable(int channelId,int schoolId) {
        boolean result = false;
        Cursor cursor = null;
        try {
            openReadableDB();
            cursor = query(buildQuerySqlByChannelId(channelId,schoolId));
            if (checkCursorAvaible(cursor) && cursor.moveToFirst()) {
                result = true;
            }
            closeDb(cursor);
        } catch (Exception e) {
            closeDb(cursor);
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return result;
    }

    /**
     * The ids are ints, so they are concatenated straight into the SQL text.
     */
    private String buildQuerySqlByModel(ContactChannelModel model) {
        String sqlString = "select * from contact_channel_table" +
                " where " + ContactChannelModel.COLUMN_NAME[CHANNEL_ID] + " = " + model.getChannelId() +
                " and " + ContactChannelModel.COLUMN_NAME[SCHOOL_ID] + " = " + model.getSchoolId();
        return sqlString;
    }

    private String buildQuerySqlByChannelId(int channelId,int schoolId) {
        String sqlString = "select * from contact_channel_table" +
                " where " + ContactChannelModel.COLUMN_NAME[CHANNEL_ID] + " = " + channelId +
                " and " + ContactChannelModel.COLUMN_NAME[SCHOOL_ID] + " = " + schoolId;
        return sqlString;
    }

    /**
     * 检查cursor是否可用
     *
     * @param cursor
     * @return true:可用,可以直接获取
     */
    private boolean checkCursorAvaible(Cursor cursor) {
        // The cursor counts as usable only when it is non-null, has at least one row and is still
        // open.
        if (cursor != null && cursor.getCount() > 0 && !cursor.isClosed()) {
            return true;
        }
        return false;
    }

    /**
     * description 更新频道信息
     */
    public void updateChannelInfo(ContactChannelModel model) {
        if (model == null) {
            return;
        }
        try {
            openWritableDB();
            // Only the five synced columns are rewritten. Channel id and school id only select the
            // row and are never changed, and sort letters are left untouched.
            ContentValues values = new ContentValues();
            values.put(ContactChannelModel.COLUMN_NAME[SERVER_ANCHOR], model.getServerAnchor());
            values.put(ContactChannelModel.COLUMN_NAME[PRIVILEGES], model.getPrivileges());
            values.put(ContactChannelModel.COLUMN_NAME[CHANNEL_ICON], model.getChannelIcon());
            values.put(ContactChannelModel.COLUMN_NAME[CHANNEL_TYPE], model.getChannelType());
            values.put(ContactChannelModel.COLUMN_NAME[CHANNEL_NAME], model.getChannelName());
            String whereClause = ContactChannelModel.COLUMN_NAME[CHANNEL_ID]+ "= ? and "+
                    ContactChannelModel.COLUMN_NAME[SCHOOL_ID]+"= ?";
            // If no row matches, nothing is written; this method never inserts.
            update("contact_channel_table", values, whereClause,
                    new String[]{String.valueOf(model.getChannelId()),String.valueOf(model.getSchoolId())});
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Performs the same update as updateChannelInfo for a fetched channel, but matches the current
     * contact school instead of a school id taken from a model.
     */
    public void updateChannelInfoByChannel(HfProtocol.GetChannelListRes.Channel model) {
        if (model == null) {
            return;
        }
        try {
            openWritableDB();
            ContentValues values = new ContentValues();
            values.put(ContactChannelModel.COLUMN_NAME[SERVER_ANCHOR], model.getServerAnchor());
            values.put(ContactChannelModel.COLUMN_NAME[PRIVILEGES], model.getPrivileges());
            values.put(ContactChannelModel.COLUMN_NAME[CHANNEL_ICON], model.getChannelIcon());
            values.put(ContactChannelModel.COLUMN_NAME[CHANNEL_TYPE], model.getChannelType());
            values.put(ContactChannelModel.COLUMN_NAME[CHANNEL_NAME], model.getChannelName());
            String whereClause = ContactChannelModel.COLUMN_NAME[CHANNEL_ID]+ "= ? and "+
                    ContactChannelModel.COLUMN_NAME[SCHOOL_ID]+"= ?";
            update("contact_channel_table", values, whereClause,
                    new String[]{String.valueOf(model.getChannelId()),String.valueOf(MyUserUtil.getContactSchoolId())});
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Performs the same update as updateChannelInfo for a notified channel, matching the current
     * contact school.
     */
    public void updateChannelInfoByChannelNotify(HfProtocol.NotifyChannelListData.Channel model) {
        if (model == null) {
            return;
        }
        try {
            openWritableDB();
            ContentValues values = new ContentValues();
            values.put(ContactChannelModel.COLUMN_NAME[SERVER_ANCHOR], model.getServerAnchor());
            values.put(ContactChannelModel.COLUMN_NAME[PRIVILEGES], model.getPrivileges());
            values.put(ContactChannelModel.COLUMN_NAME[CHANNEL_ICON], model.getChannelIcon());
            values.put(ContactChannelModel.COLUMN_NAME[CHANNEL_TYPE], model.getChannelType());
            values.put(ContactChannelModel.COLUMN_NAME[CHANNEL_NAME], model.getChannelName());
            String whereClause = ContactChannelModel.COLUMN_NAME[CHANNEL_ID]+ "= ? and "+
                    ContactChannelModel.COLUMN_NAME[SCHOOL_ID]+"= ?";
            update("contact_channel_table", values, whereClause,
                    new String[]{String.valueOf(model.getChannelId()),String.valueOf(MyUserUtil.getContactSchoolId())});
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * 删除数据
     *  @param channelId 频道id
     * @param schoolId 学校id
     * @return
     */
    public boolean deleteChannelById(int channelId, int schoolId) {
        // The result comes from AbstractDao.delete, or is false when an exception is thrown.
        boolean flag = true;
        try {
            openWritableDB();
            // Both channel id and school id must match, so a row with the same channel id under
            // another school is kept.
            String execWhere = ContactChannelModel.COLUMN_NAME[CHANNEL_ID] + " = ?";
                   execWhere =  execWhere +" and "+ ContactChannelModel.COLUMN_NAME[SCHOOL_ID] + " = ?";
            String[] args = new String[]{"" + channelId , ""+schoolId};
            flag = delete("contact_channel_table", execWhere, args);
        } catch (Exception ex) {
            ex.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * 删除数据
     *
     * @return
     */
    public boolean deleteAllChannel() {
        boolean flag = true;
        try {
            openWritableDB();
            // No where clause and no arguments are passed, so the delete is not limited to any
            // school or channel.
            String execWhere = null;
            String[] args = null;
            flag = delete("contact_channel_table", execWhere, args);
        } catch (Exception ex) {
            ex.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * This is the table name reported to AbstractDao. The queries in this class hard-code the same
     * name, so both must be changed together.
     */
    @Override
    String getTableName() {
        return "contact_channel_table";
    }
}
