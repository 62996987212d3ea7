/*
 * Stores and reads rows of the local `my_user` table for a `UserModel`, keyed on the user-id
 * column `UserModel.COLUMN_NAME[1]`. `addUser` writes a full record: it updates the row if
 * `isUserTable` finds one and inserts one otherwise. The targeted `update*` methods first run that
 * same existence check, then change only one or two columns, so they never create a row.
 * `getUserById` and `createUserModel` map a cursor row back into a `UserModel` by column name.
 */
package com.evtenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.evtenor.dao.model.UserModel;

public class UserDao extends AppBaseAbstractDao {

    public UserDao(Context context) {
        super(context);
    }

    /**
     * Upserts the whole record. A null user is ignored. Any exception, including one from the
     * existence check or the write, is printed and swallowed, so callers get no signal of failure.
     */
    public void addUser(UserModel user) {
        if (user == null) return;
        try {
            openWritableDB();
            final ContentValues contentValues = buildContentValues(user);
            // The existence check opens a readable database and closes its own cursor, so it comes
            // after building the values but before choosing between update and insert.
            if (isUserTable(user.getUserId())) {
                update(getTableName(), contentValues, UserModel.COLUMN_NAME[1] + "= ?",
                        new String[]{String.valueOf(user.getUserId())});
            } else {
                insert(getTableName(), null, contentValues);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps model getters to columns 1–8 and 12–20. Columns 9–11 are not written here, so the class
     * id at index 11 is set only through `updateUser`.
     */
    private ContentValues buildContentValues(UserModel user) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(UserModel.COLUMN_NAME[1], user.getUserId());
        contentValues.put(UserModel.COLUMN_NAME[8], user.getAccount());
        contentValues.put(UserModel.COLUMN_NAME[2], user.getUserName());
        contentValues.put(UserModel.COLUMN_NAME[3], user.getIconUrl());
        contentValues.put(UserModel.COLUMN_NAME[4], user.getKindergartenId());
        contentValues.put(UserModel.COLUMN_NAME[6], user.getType());
        contentValues.put(UserModel.COLUMN_NAME[5], user.getPhone());
        contentValues.put(UserModel.COLUMN_NAME[7], user.getPassWord());
        contentValues.put(UserModel.COLUMN_NAME[12], user.getUserLevel());
        contentValues.put(UserModel.COLUMN_NAME[13], user.getDeviceId());
        contentValues.put(UserModel.COLUMN_NAME[14], user.getChatGuide());
        contentValues.put(UserModel.COLUMN_NAME[15], user.getClassGuide());
        contentValues.put(UserModel.COLUMN_NAME[16], user.getBabyGuide());
        contentValues.put(UserModel.COLUMN_NAME[17], user.getBabyName());
        contentValues.put(UserModel.COLUMN_NAME[18], user.getUserPrivileges());
        contentValues.put(UserModel.COLUMN_NAME[19], user.getMd5Password());
        contentValues.put(UserModel.COLUMN_NAME[20], user.getUploadOss());
        return contentValues;
    }

    /**
     * Returns an empty `UserModel` rather than null when no row matches. It returns null only when
     * an exception is caught. If several rows match, the loop keeps the last one.
     */
    public UserModel getUserById(int user_id) {
        UserModel userModel;
        Cursor mCursor = null;
        try {
            openReadableDB();
            userModel = new UserModel();
            // The id is an int, so concatenating it yields a plain number in the WHERE clause.
            String sql = "select * from my_user where " + UserModel.COLUMN_NAME[1] + "=" + user_id;
            mCursor = query(sql);
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    userModel = createUserModel(mCursor);
                }
            }
            closeDb(mCursor);
            return userModel;
        } catch (Exception e) {
            closeDb(mCursor);
            e.printStackTrace();
        } finally {
            closeDb(mCursor);
        }
        return null;
    }

    /**
     * Writes only the columns whose `isHas*` flag is set: icon (3), password (7) and class id
     * (11). Unlike the other updaters, it does not check that the row exists first.
     */
    public void updateUser(UserModel user) {
        if (user == null) return;
        try {
            openWritableDB();
            ContentValues values = new ContentValues();
            if (user.isHasIcon()) {
                values.put(UserModel.COLUMN_NAME[3], user.getIconUrl());
            }
            if (user.isHasPassword()) {
                values.put(UserModel.COLUMN_NAME[7], user.getPassWord());
            }
            if (user.isHasClassId()) {
                values.put(UserModel.COLUMN_NAME[11], user.getClassId());
            }
            update(getTableName(), values, UserModel.COLUMN_NAME[1] + "= ?",
                    new String[]{String.valueOf(user.getUserId())});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The same table name is also hard-coded in the SQL built by `getUserById` and
     * `buildQuerySql`, so a rename must change all three.
     */
    @Override
    String getTableName() {
        return "my_user";
    }

    /**
     * Reads columns by name, so column order in the table does not matter. `getColumnIndex`
     * returns -1 for an absent column, and reading index -1 throws. The catch then returns the
     * model filled only up to the failing column, with default values after it. Columns 9 and 10
     * are not read.
     */
    private UserModel createUserModel(Cursor mCursor) {
        UserModel userModel = new UserModel();
        try {
            userModel.setUserId(mCursor.getInt(mCursor.getColumnIndex(UserModel.COLUMN_NAME[1])));
            userModel.setUserName(mCursor.getString(mCursor.getColumnIndex(UserModel.COLUMN_NAME[2])));
            userModel.setIconUrl(mCursor.getString(mCursor.getColumnIndex(UserModel.COLUMN_NAME[3])));
            userModel.setPhone(mCursor.getString(mCursor.getColumnIndex(UserModel.COLUMN_NAME[5])));
            userModel.setType(mCursor.getInt(mCursor.getColumnIndex(UserModel.COLUMN_NAME[6])));
            userModel.setKindergartenId(mCursor.getInt(mCursor.getColumnIndex(UserModel.COLUMN_NAME[4])));
            userModel.setAccount(mCursor.getString(mCursor.getColumnIndex(UserModel.COLUMN_NAME[8])));
            userModel.setPassWord(mCursor.getString(mCursor.getColumnIndex(UserModel.COLUMN_NAME[7])));
            userModel.setClassId(mCursor.getInt(mCursor.getColumnIndex(UserModel.COLUMN_NAME[11])));
            userModel.setUserLevel(mCursor.getInt(mCursor.getColumnIndex(UserModel.COLUMN_NAME[12])));
            userModel.setDeviceId(mCursor.getString(mCursor.getColumnIndex(UserModel.COLUMN_NAME[13])));
            userModel.setChatGuide(mCursor.getInt(mCursor.getColumnIndex(UserModel.COLUMN_NAME[14])));
            userModel.setClassGuide(mCursor.getInt(mCursor.getColumnIndex(UserModel.COLUMN_NAME[15])));
            userModel.setBabyGuide(mCursor.getInt(mCursor.getColumnIndex(UserModel.COLUMN_NAME[16])));
            userModel.setBabyName(mCursor.getString(mCursor.getColumnIndex(UserModel.COLUMN_NAME[17])));
            userModel.setUserPrivileges(mCursor.getInt(mCursor.getColumnIndex(UserModel.COLUMN_NAME[18])));
            userModel.setMd5Password(mCursor.getString(mCursor.getColumnIndex(UserModel.COLUMN_NAME[19])));
            userModel.setUploadOss(mCursor.getInt(mCursor.getColumnIndex(UserModel.COLUMN_NAME[20])));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return userModel;
    }

    /**
     * Changes only the user level (column 12). If no row exists for the id, nothing is written and
     * no row is inserted.
     */
    public void updateUserLevel(UserModel user) {
        if (user == null) return;
        try {
            openWritableDB();
            ContentValues values = new ContentValues();
            values.put(UserModel.COLUMN_NAME[12], user.getUserLevel());
            if (isUserTable(user.getUserId())) {
                update(getTableName(), values, UserModel.COLUMN_NAME[1] + " = ?",
                        new String[]{String.valueOf(user.getUserId())});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes only column 14. It logs at error level before the existence check and again only
     * when the row is found.
     */
    public void updateChatGuide(UserModel user) {
        if (user == null) return;
        try {
            openWritableDB();
            ContentValues values = new ContentValues();
            values.put(UserModel.COLUMN_NAME[14], user.getChatGuide());
            Log.e(getTableName(), "走到这儿没----------------");
            if (isUserTable(user.getUserId())) {
                Log.e(getTableName(), "走到这儿没*******************");
                update(getTableName(), values, UserModel.COLUMN_NAME[1] + " = ?",
                        new String[]{String.valueOf(user.getUserId())});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as `updateUserLevel`, for column 15. A missing row leaves the table unchanged.
     */
    public void updateClassGuide(UserModel user) {
        if (user == null) return;
        try {
            openWritableDB();
            ContentValues values = new ContentValues();
            values.put(UserModel.COLUMN_NAME[15], user.getClassGuide());
            if (isUserTable(user.getUserId())) {
                update(getTableName(), values, UserModel.COLUMN_NAME[1] + " = ?",
                        new String[]{String.valueOf(user.getUserId())});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern, for column 16.
     */
    public void updateBabyGuide(UserModel user) {
        if (user == null) return;
        try {
            openWritableDB();
            ContentValues values = new ContentValues();
            values.put(UserModel.COLUMN_NAME[16], user.getBabyGuide());
            if (isUserTable(user.getUserId())) {
                update(getTableName(), values, UserModel.COLUMN_NAME[1] + " = ?",
                        new String[]{String.valueOf(user.getUserId())});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern, for the baby name in column 17, stored as a string.
     */
    public void updateBabyName(UserModel user) {
        if (user == null) return;
        try {
            openWritableDB();
            ContentValues values = new ContentValues();
            values.put(UserModel.COLUMN_NAME[17], user.getBabyName());
            if (isUserTable(user.getUserId())) {
                update(getTableName(), values, UserModel.COLUMN_NAME[1] + " = ?",
                        new String[]{String.valueOf(user.getUserId())});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern, for the kindergarten id in column 4.
     */
    public void updateKindergartenId(UserModel user) {
        if (user == null) return;
        try {
            openWritableDB();
            ContentValues values = new ContentValues();
            values.put(UserModel.COLUMN_NAME[4], user.getKindergartenId());
            if (isUserTable(user.getUserId())) {
                update(getTableName(), values, UserModel.COLUMN_NAME[1] + " = ?",
                        new String[]{String.valueOf(user.getUserId())});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes privileges (18) and level (12) together in one update, so both change in the same
     * statement.
     */
    public void updateUserPrivileges(UserModel user) {
        if (user == null) return;
        try {
            openWritableDB();
            ContentValues values = new ContentValues();
            values.put(UserModel.COLUMN_NAME[18], user.getUserPrivileges());
            values.put(UserModel.COLUMN_NAME[12], user.getUserLevel());
            if (isUserTable(user.getUserId())) {
                update(getTableName(), values, UserModel.COLUMN_NAME[1] + " = ?",
                        new String[]{String.valueOf(user.getUserId())});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a bare id instead of a model, and treats 0 as "no user", returning at once.
     */
    public void updateUploadOss(int userId){
        if (userId == 0) return;
        try {
            openWritableDB();
            ContentValues values = new ContentValues();
            // Always stores the constant 1, never a value from a model. For example,
            // `updateUploadOss(42)` sets column 20 to 1 for the row with id 42, if that row
            // exists.
            values.put(UserModel.COLUMN_NAME[20], 1);
            if (isUserTable(userId)) {
                update(getTableName(), values, UserModel.COLUMN_NAME[1] + " = ?",
                        new String[]{String.valueOf(userId)});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Whether a row for this user id already exists in the table.
    public boolean isUserTable(int userId) {
        // Returns true only when the query yields a non-null, open cursor with at least one row
        // that `moveToFirst` can reach. If an exception is caught, `exist` stays false, so callers
        // treat a failed check as "no row". For `addUser`, that means it falls through to an
        // insert.
        Cursor mCursor = null;
        boolean exist = false;
        try {
            openReadableDB();
            mCursor = query(buildQuerySql(userId));
            if (checkCursorAvaible(mCursor) && mCursor.moveToFirst()) {
                exist = true;
            }
            closeDb(mCursor);
        } catch (Exception e) {
            closeDb(mCursor);
            e.printStackTrace();
        } finally {
            closeDb(mCursor);
        }
        return exist;
    }

    /**
     * Selects every column although only the row's presence is used. The id is an int, so the
     * statement is, for example, `... where <id column> = 7`.
     */
    private String buildQuerySql(int userId) {
        return "select * from my_user where " +
                UserModel.COLUMN_NAME[1] + " = " + userId;
    }

    /**
     * The null test comes first so that `&&` short-circuits before `getCount` is called on a null
     * cursor.
     */
    private boolean checkCursorAvaible(Cursor mCursor) {
        return ((mCursor != null) && (mCursor.getCount() > 0) && (!mCursor.isClosed()));
    }

}
