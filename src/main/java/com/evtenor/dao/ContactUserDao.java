/*
 * Keeps a local SQLite table of class contact members in step with server data, using Android's
 * ContentValues and Cursor on top of the open/query/insert/update/delete helpers of AbstractDao.
 * The two protocol sync methods read each incoming user's action code against what the table
 * already holds, then delete, update, insert or skip that user. After a sync they hand the ids
 * they touched to ContactManager so full user info can be fetched. Rows are keyed by user id
 * together with class id, and several methods take the class id from
 * MyUserUtil.getContactClassId() rather than from the caller. The read methods turn rows into
 * ContactUserModelV2 objects through one shared mapper, and the row-check methods report whether
 * at least one row matches.
 */
package com.evtenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;

import com.evtenor.HFApplication;
import com.evtenor.dao.model.ContactUserModelV2;
import com.evtenor.model.ContactCallBackModel;
import com.evtenor.utils.MyUserUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method opens the database it needs before working and catches its own exceptions. A failed
 * write is printed and dropped rather than thrown, and a failed read returns null, 0 or false.
 */
public class ContactUserDao extends AbstractDao {

    public ContactUserDao(Context context){
        super(context);
    }

    /**
     * 写入用户列表信息-通过APi
     *
     * @param list
     */
    public void addUserListByGetUserListV2(List<HfProtocol.GetClassMembersRes.User> list) {
        // A null or empty list returns before the database is opened, so no ContactManager lookup
        // is started.
        if (list == null || list.size() <= 0) {
            return;
        }
        try {
            openWritableDB();
            ContactCallBackModel contactCallBackModel = new ContactCallBackModel();
            contactCallBackModel.setNeedRefresh(true);//标记需要刷新列表信息
            // Collects the ids of users that were updated or inserted, but not deleted, so that
            // only those are looked up again afterwards.
            List<Integer> userIds = new ArrayList<Integer>();
            for (HfProtocol.GetClassMembersRes.User model : list) {
                // The existence check is scoped to the current contact class id from MyUserUtil,
                // so a user stored under another class counts as absent and is inserted here.
                if (isHasUserIdInTable(model.getUserId())) {
                    // For a stored user, action 3 deletes the row, action 2 refreshes only its
                    // server anchor, and any other action leaves the row untouched and the id
                    // uncollected.
                    if (model.getAction() == 3) {//移除/取消关注操作
                        Log.e("ByGetUserListV2","delete----model.getServerAnchor()==="+model.getServerAnchor()+"id====="+model.getUserId());
                        deleteUserById(model.getUserId());//删除用户
                    } else if (model.getAction() == 2) {//更新操作:
                        Log.e("ByGetUserListV2","update----model.getServerAnchor()==="+model.getServerAnchor()+"id====="+model.getUserId());
                        updateUserInfoByUser(model);//更新游标
                        userIds.add(model.getUserId());
                    }
                } else {//添加操作
                    // For a user not yet stored, every action except 3 inserts a row. A removal
                    // for a row that does not exist is simply dropped.
                    if (model.getAction() != 3) {
                        Log.e("ByGetUserListV2","model.getAction()==="+model.getAction());
                        addContactUserModelByUser(model);
                        userIds.add(model.getUserId());
                    }
                }
            }
            // Example: A is stored with action 2, B is new with action 1, and C is stored with
            // action 3. Then C is deleted and ContactManager receives [A, B].
            if (userIds.size() != 0) {
                ContactManager.getInstance(HFApplication.getContext()).getUserInfoByList(userIds);
            }

        } catch (Exception e) {
            // The try covers the whole loop, so an exception that escapes it skips the remaining
            // users and the ContactManager call, while rows already written stay written.
            e.printStackTrace();
        }
    }

    /**
     * 写入用户列表信息-通过通知
     *
     * @param list
     */
    public void addUserListByNotify(List<HfProtocol.NotifyClassMembersData.User> list) {
        // Mirrors addUserListByGetUserListV2 step for step, except that it reads notification user
        // records and writes them through the Notify variants of update and insert.
        if (list == null || list.size() <= 0) {
            return;
        }
        try {
            openWritableDB();
            ContactCallBackModel contactCallBackModel = new ContactCallBackModel();
            contactCallBackModel.setNeedRefresh(true);//标记需要刷新列表信息
            List<Integer> userIds = new ArrayList<Integer>();
            // The existence check again uses MyUserUtil's contact class id and not any class
            // carried by the notification.
            for (HfProtocol.NotifyClassMembersData.User model : list) {
                if (isHasUserIdInTable(model.getUserId())) {
                    if (model.getAction() == 3) {//移除/取消关注操作
                        Log.e("ByGetUserListV2","delete----model.getServerAnchor()==="+model.getServerAnchor()+"id====="+model.getUserId());
                        deleteUserById(model.getUserId());//删除用户
                     } else if (model.getAction() == 2) {//更新操作:
                        Log.e("ByGetUserListV2","update----model.getServerAnchor()==="+model.getServerAnchor()+"id====="+model.getUserId());
                        // Only the server anchor column of the stored row changes. Name and icon
                        // are not refreshed from the notification here.
                        updateUserInfoByUserNotify(model);//更新游标
                        userIds.add(model.getUserId());
                    }
                } else {//添加操作
                    if (model.getAction() != 3) {
                        Log.e("ByGetUserListV2","model.getAction()==="+model.getAction());
                        // Inserts through the notify variant, which copies only id, anchor and
                        // class id, not name or icon.
                        addContactUserModelByUserNotify(model);
                        userIds.add(model.getUserId());
                    }
                }
            }
            if (userIds.size() != 0) {
                ContactManager.getInstance(HFApplication.getContext()).getUserInfoByList(userIds);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 写入用户列表信息 默认会判断数据库是否存在该数据,存在则更新新的serveranchor,如果不存在则插入
     *
     * @param list
     */
    public void addUser2Dao(List<ContactUserModelV2> list) {
        // Unlike the protocol sync methods, there is no action code here: every model is either
        // updated or inserted, and no row is ever deleted.
        if (list == null || list.size() <= 0) {
            return;
        }
        try {
            openWritableDB();
            for (ContactUserModelV2 model : list) {
                // Existence is matched on the model's own user id and class id, so the same user
                // under two classes gives two separate rows.
                if (isHasUserModelInTable(model)) {//如果存在则更新
                    updateUserInfo(model);
                } else {//不存在则插入
                    // A new row is written with all five copied fields. An existing row only gets
                    // its server anchor replaced by updateUserInfo.
                    addContactUserModel(model);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 写入单个用户信息
     *
     * @param model
     */
    public void addContactUserModel(ContactUserModelV2 model) {
        // A null model is ignored silently.
        if (model == null) {
            return;
        }
        try {
            openWritableDB();
            // Copies only user id, anchor, class id, name and icon into a fresh model, so the
            // sort-letters column is written from the fresh model and not from the caller's value.
            ContactUserModelV2 userDBModel = new ContactUserModelV2();
            userDBModel.setUserId(model.getUserId());
            userDBModel.setServerAnchor(model.getServerAnchor());
            userDBModel.setClassId(model.getClassId());
            userDBModel.setUserName(model.getUserName());
            userDBModel.setUserIcon(model.getUserIcon());
            // The insert result is not checked, so a failed insert leaves no trace beyond what
            // AbstractDao reports.
            insert(getTableName(), null, buildContentValues(userDBModel));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 写入单个用户信息
     *
     * @param user
     */
    public void addContactUserModelByUser(HfProtocol.GetClassMembersRes.User user) {
        if (user == null) {
            return;
        }
        try {
            openWritableDB();
            Log.e("addContactUser","MyUserUtil.getContactClassId()=="+MyUserUtil.getContactClassId());
            ContactUserModelV2 userDBModel = new ContactUserModelV2();
            userDBModel.setUserId(user.getUserId());
            userDBModel.setServerAnchor(user.getServerAnchor());
            // The class id comes from MyUserUtil, not from the server record, so rows land under
            // whatever contact class is current when this runs.
            userDBModel.setClassId(MyUserUtil.getContactClassId());
            userDBModel.setUserName(user.getUserName());
            userDBModel.setUserIcon(user.getUserIcon());
            insert(getTableName(), null, buildContentValues(userDBModel));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 写入单个用户信息
     *
     * @param user
     */
    public void addContactUserModelByUserNotify(HfProtocol.NotifyClassMembersData.User user) {
        if (user == null) {
            return;
        }
        try {
            openWritableDB();
            Log.e("addContactUser","MyUserUtil.getContactClassId()=="+MyUserUtil.getContactClassId());
            ContactUserModelV2 userDBModel = new ContactUserModelV2();
            userDBModel.setUserId(user.getUserId());
            userDBModel.setServerAnchor(user.getServerAnchor());
            // Name and icon are not copied from the notification, so those columns take whatever a
            // fresh ContactUserModelV2 returns.
            userDBModel.setClassId(MyUserUtil.getContactClassId());
            insert(getTableName(), null, buildContentValues(userDBModel));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the six columns (user id, server anchor, class id, sort letters, name, icon) through
     * the COLUMN_NAME array, so every insert path writes the same column set.
     */
    private ContentValues buildContentValues(ContactUserModelV2 user) {
        ContentValues values = new ContentValues();
        values.put(ContactUserModelV2.COLUMN_NAME[ContactUserModelV2.USER_ID], user.getUserId());
        values.put(ContactUserModelV2.COLUMN_NAME[ContactUserModelV2.SERVER_ANCHOR], user.getServerAnchor());
        values.put(ContactUserModelV2.COLUMN_NAME[ContactUserModelV2.CLASS_ID], user.getClassId());
        values.put(ContactUserModelV2.COLUMN_NAME[ContactUserModelV2.SORT_LETTERS], user.getSortLetters());
        values.put(ContactUserModelV2.COLUMN_NAME[ContactUserModelV2.USER_NAME], user.getUserName());
        values.put(ContactUserModelV2.COLUMN_NAME[ContactUserModelV2.USER_ICON], user.getUserIcon());
        return values;
    }

    /**
     * Reads every row in the table across all classes, in the order the query returns them.
     */
    public List<ContactUserModelV2> getUserList() {
        Cursor cursor = null;
        try {
            openReadableDB();
            List<ContactUserModelV2> list = new ArrayList<ContactUserModelV2>();
            String sql = "select * from " + getTableName();
            cursor = query(sql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    list.add(createContactUserModel(cursor));
                }
            }
            // An empty table gives an empty list. Null is returned only when an exception is
            // thrown.
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        // Reached only after an exception, so callers must be ready for null as well as an empty
        // list.
        return null;
    }
    /***
     * 根据班群id 查询数据库好友列表
     * @param :班群id
     * @return
     */
    public List<ContactUserModelV2> getUserListByClassId(int classId) {
        Cursor cursor = null;
        try {
            openReadableDB();
            List<ContactUserModelV2> list = new ArrayList<ContactUserModelV2>();
            // The class id is an int put straight into the SQL text. For classId 7 the condition
            // reads "= 7" on the class id column.
            String sql = "select * from " + getTableName()+" where "+ContactUserModelV2.COLUMN_NAME[ContactUserModelV2.CLASS_ID]+" ="+ classId;
            Log.e("ContactUserDao", "sql=========" + sql);
            cursor = query(sql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    list.add(createContactUserModel(cursor));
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
    /***
     * 根据班群id 分页查询数据库好友列表
     * @param classId :班群id
     * @param page:起始位置(limit偏移量)
     * @param adapterDto:每页显示数据多少条
     * @return
     */
    public List<ContactUserModelV2> getUserListByClassIdByPage(int classId,int page,int adapterDto) {
        Cursor cursor = null;
        try {
            openReadableDB();
            List<ContactUserModelV2> list = new ArrayList<ContactUserModelV2>();
            // SQLite reads "limit a , b" as offset a and count b, so page is a row offset, not a
            // page number. With page 20 and adapterDto 10 the query returns matching rows 21
            // through 30, and no order by is given.
            String sql = "select * from " + getTableName()+" where "+ContactUserModelV2.COLUMN_NAME[ContactUserModelV2.CLASS_ID]+" ="+ classId+" limit "+page+" , "+adapterDto;
            Log.e("ContactUserDao", "sql=========" + sql);
            cursor = query(sql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    list.add(createContactUserModel(cursor));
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
    /***
     * 根据id,班群查询用户信息
     * @param userId:用户ID
     * @param classId:班群ID
     * @return
     */
    public ContactUserModelV2 getUserById(int userId,int classId) {
        Cursor cursor = null;
        try {
            openReadableDB();
            String sql = "select * from " + getTableName() + " where " +
                    ContactUserModelV2.COLUMN_NAME[ContactUserModelV2.USER_ID] + " ="+ userId+" and "+ContactUserModelV2.COLUMN_NAME[ContactUserModelV2.CLASS_ID]+" ="+ classId;
            cursor = query(sql);
            ContactUserModelV2 model = null;
            if (cursor != null) {
                // If more than one row matches both ids, the loop overwrites the model each time,
                // so the last row read is returned. No match gives null.
                while (cursor.moveToNext()) {
                    model = createContactUserModel(cursor);
                }
            }

            return model;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return null;
    }
    /**
     * 根据班群id 获取最大的serverAnchor
     *
     * @return
     */
    public int getMaxServerAnchor(int classId) {
        Cursor cursor = null;
        try {
            openReadableDB();
            // Sorting anchors in descending order and taking one row gives the largest anchor in
            // the class. Anchors 5, 12 and 9 give 12.
            cursor = query("select * from " + getTableName() + " where " + ContactUserModelV2.COLUMN_NAME[ContactUserModelV2.CLASS_ID]
                    + " =" + classId + " order by " + ContactUserModelV2.COLUMN_NAME[ContactUserModelV2.SERVER_ANCHOR] + " desc limit 0 , 1");
            int serverAnchor = 0;
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    serverAnchor = cursor.getInt(cursor.getColumnIndex(ContactUserModelV2.COLUMN_NAME[ContactUserModelV2.SERVER_ANCHOR]));
                }
            }
            // An empty class returns 0, the same value returned after an exception, so callers
            // cannot tell the two apart.
            return serverAnchor;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return 0;
    }

    /**
     * 获取最大的UserId
     *
     * @return
     */
    public int getMaxUserIdByServerAnchor(int serverAnchor) {
        Cursor cursor = null;
        try {
            openReadableDB();
            // Filters on server anchor alone, with no class id, so a matching user in any class
            // can supply the maximum id. No match returns 0.
            cursor = query("select * from " + getTableName() + " where " + ContactUserModelV2.COLUMN_NAME[ContactUserModelV2.SERVER_ANCHOR]
                    + " =" + serverAnchor + " order by " + ContactUserModelV2.COLUMN_NAME[ContactUserModelV2.USER_ID] + " desc limit 0 , 1");
            int userId = 0;
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    userId = cursor.getInt(cursor.getColumnIndex(ContactUserModelV2.COLUMN_NAME[ContactUserModelV2.USER_ID]));
                }
            }
            return userId;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return 0;
    }

    /**
     * Looks each column up by name, so the order of columns in the table does not matter.
     */
    private ContactUserModelV2 createContactUserModel(Cursor cursor) {
        ContactUserModelV2 model = new ContactUserModelV2();
        try {
            model.setUserId(cursor.getInt(cursor.getColumnIndex(ContactUserModelV2.COLUMN_NAME[ContactUserModelV2.USER_ID])));
            model.setServerAnchor(cursor.getInt(cursor.getColumnIndex(ContactUserModelV2.COLUMN_NAME[ContactUserModelV2.SERVER_ANCHOR])));
            model.setClassId(cursor.getInt(cursor.getColumnIndex(ContactUserModelV2.COLUMN_NAME[ContactUserModelV2.CLASS_ID])));
            model.setSortLetters(cursor.getString(cursor.getColumnIndex(ContactUserModelV2.COLUMN_NAME[ContactUserModelV2.SORT_LETTERS])));
            model.setUserName(cursor.getString(cursor.getColumnIndex(ContactUserModelV2.COLUMN_NAME[ContactUserModelV2.USER_NAME])));
            // The icon column is read as an int, unlike name and sort letters, which are read as
            // strings.
            model.setUserIcon(cursor.getInt(cursor.getColumnIndex(ContactUserModelV2.COLUMN_NAME[ContactUserModelV2.USER_ICON])));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * 判断联系人是否存在于数据库中
     * 备注:这里没有判断sortLetters是否相等
     *
     * @param model:整个联系人模型
     * @return
     */
    public boolean isHasUserModelInTable(ContactUserModelV2 model) {
        // Matches only on user id and class id. Name, icon, anchor and sort letters are not
        // compared.
        Cursor cursor = null;
        boolean flag = false;
        try {
            openReadableDB();
            cursor = query(buildQuerySqlByModel(model));
            // Requires a non-null, open cursor with at least one row before moving to the first
            // row, so any match at all yields true.
            if (checkCursorAvaible(cursor)) {
                if (cursor.moveToFirst()) {
                    flag = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return flag;
    }
    /**
     * 判断联系人是否存在于数据库中
     *
     * @param userId
     * @return
     */
    public boolean isHasUserIdInTable(int userId) {
        Cursor cursor = null;
        boolean flag = false;
        try {
            openReadableDB();
            // Unlike isHasUserModelInTable, the class half of the condition comes from
            // MyUserUtil's current contact class id.
            cursor = query(buildQuerySqlByUserId(userId));
            if (checkCursorAvaible(cursor)) {
                if (cursor.moveToFirst()) {
                    flag = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return flag;
    }
    /**
     * 判断联系人是否存在于数据库中-根据用户id和班群
     *
     * @param userId
     * @return
     */
    public boolean isHasUserInTable(int userId,int classId) {
        Cursor cursor = null;
        boolean flag = false;
        try {
            openReadableDB();
            // Same check as isHasUserIdInTable, but with the class id passed in by the caller.
            cursor = query(buildQuerySqlById(userId,classId));
            if (checkCursorAvaible(cursor)) {
                if (cursor.moveToFirst()) {
                    flag = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return flag;
    }
    /**
     * @param model:整个联系人模型
     * @return
     */
    private String buildQuerySqlByModel(ContactUserModelV2 model) {
        // Builds a query on the model's user id and class id, giving for example "... where <user
        // id col> = 42 and <class id col> = 3".
        StringBuilder sb = new StringBuilder("select * from ");
        sb.append(getTableName()).append(" where ").
                append(ContactUserModelV2.COLUMN_NAME[ContactUserModelV2.USER_ID]).append(" = ").append(model.getUserId()).
                append(" and ").append(ContactUserModelV2.COLUMN_NAME[ContactUserModelV2.CLASS_ID]).append(" = ").append(model.getClassId());
        return sb.toString();
    }

    private String buildQuerySqlByUserId(int userId) {
        StringBuilder sb = new StringBuilder("select * from ");
        // Reads MyUserUtil.getContactClassId() each time the query is built, so the filter follows
        // any change to that value between calls.
        sb.append(getTableName()).append(" where ").
                append(ContactUserModelV2.COLUMN_NAME[ContactUserModelV2.USER_ID]).append(" = ").append(userId).
                append(" and ").append(ContactUserModelV2.COLUMN_NAME[ContactUserModelV2.CLASS_ID]).append(" = ").append
                ( MyUserUtil.getContactClassId());
        return sb.toString();
    }

    private String buildQuerySqlById(int userId,int classId) {
        StringBuilder sb = new StringBuilder("select * from ");
        sb.append(getTableName()).append(" where ").
                append(ContactUserModelV2.COLUMN_NAME[ContactUserModelV2.USER_ID]).append(" = ").append(userId).
                append(" and ").append(ContactUserModelV2.COLUMN_NAME[ContactUserModelV2.CLASS_ID]).append(" = ").append(classId);
        return sb.toString();
    }

    /**
     * Returns true only if the cursor is non-null, holds at least one row and is still open. Null
     * and empty cursors both give false.
     */
    private boolean checkCursorAvaible(Cursor cursor) {
        if (cursor != null && cursor.getCount() > 0 && !cursor.isClosed()) {
            return true;
        }
        return false;
    }

    /**
     * 更新用户信息
     *
     * @param models
     */
    public void updateUserInfo(ContactUserModelV2 models) {
        // A null model is ignored without opening the database.
        if (models == null) {
            return;
        }
        try {
            openWritableDB();
            ContentValues values = new ContentValues();
            // Only the server anchor column is written, so name, icon and sort letters in the
            // stored row keep their old values.
            values.put(ContactUserModelV2.COLUMN_NAME[ContactUserModelV2.SERVER_ANCHOR], models.getServerAnchor());//服务器最新游标
            update(getTableName(), values, ContactUserModelV2.COLUMN_NAME[ContactUserModelV2.USER_ID] + "= ? and "
                    + ContactUserModelV2.COLUMN_NAME[ContactUserModelV2.CLASS_ID] + "= ?", new String[]{String.valueOf(models.getUserId())
                    , String.valueOf(models.getClassId())});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 更新用户信息
     *
     * @param user
     */
    public void updateUserInfoByUser(HfProtocol.GetClassMembersRes.User user) {
        if (user == null) {
            return;
        }
        try {
            openWritableDB();
            ContentValues values = new ContentValues();
            // The update is scoped to the current contact class id from MyUserUtil, matching the
            // class used by the existence check before it.
            values.put(ContactUserModelV2.COLUMN_NAME[ContactUserModelV2.SERVER_ANCHOR], user.getServerAnchor());//服务器最新游标
            update(getTableName(), values, ContactUserModelV2.COLUMN_NAME[ContactUserModelV2.USER_ID] + "= ? and "
                    + ContactUserModelV2.COLUMN_NAME[ContactUserModelV2.CLASS_ID] + "= ?", new String[]{String.valueOf(user.getUserId())
                    , String.valueOf(MyUserUtil.getContactClassId())});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 更新用户信息
     *
     * @param user
     */
    public void updateUserInfoByUserNotify(HfProtocol.NotifyClassMembersData.User user) {
        if (user == null) {
            return;
        }
        try {
            openWritableDB();
            ContentValues values = new ContentValues();
            values.put(ContactUserModelV2.COLUMN_NAME[ContactUserModelV2.SERVER_ANCHOR], user.getServerAnchor());//服务器最新游标
            update(getTableName(), values, ContactUserModelV2.COLUMN_NAME[ContactUserModelV2.USER_ID] + "= ? and "
                    + ContactUserModelV2.COLUMN_NAME[ContactUserModelV2.CLASS_ID] + "= ?", new String[]{String.valueOf(user.getUserId())
                    , String.valueOf(MyUserUtil.getContactClassId())});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 根据班群ID和用id删除某个用户
     */
    public boolean deleteUserById(int userId) {
        boolean flag = false;
        try {
            openWritableDB();
            // Deletes only the row for this user under MyUserUtil's current contact class. The
            // result comes from AbstractDao's delete and stays false if an exception is thrown.
            flag = delete(getTableName(), ContactUserModelV2.COLUMN_NAME[ContactUserModelV2.USER_ID] + " = ? and "+ContactUserModelV2.COLUMN_NAME[ContactUserModelV2.CLASS_ID] + " = ?", new String[]{""+userId , ""+ MyUserUtil.getContactClassId()});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }
    /**
     * 清除用户列表信息表
     */
    public boolean deleteAllUser() {
        boolean flag = false;
        try {
            openWritableDB();
            // Calls delete with neither a selection nor arguments, so the statement has no filter
            // on user or class.
            flag = delete(getTableName(), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Names the table that every statement in this class is built against.
     */
    @Override
    String getTableName() {
        return "contact_user_table";
    }
}
