/*
 * Reads and writes rows of the roster group table through the database helpers inherited from
 * AbstractDao, mapping each row to a RosterGroupModel by column name. Each public method opens the
 * database itself before it runs, so callers need no setup, and reads release their cursor through
 * closeDb in a finally block. Writes come in three forms: full-row upserts that pick update or
 * insert after an existence check on the group id, partial updates matched by id alone, and
 * partial updates matched by id and group type. Failures are printed and turned into null, false
 * or no effect rather than thrown.
 */
package com.evtenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evtenor.dao.model.RosterGroupModel;

import java.util.ArrayList;
import java.util.List;

public class RosterGroupDao extends AbstractDao {

    public RosterGroupDao(Context context) {
        super(context);
    }

    @Override
    String getTableName() {
        // Every query, update, insert and delete in this class builds its statement from this
        // name.
        return "roster_group_table";
    }
    /**
     * Puts all five columns, so an update using these values overwrites every stored field of the
     * matched row.
     */
    private ContentValues buildContentValues(RosterGroupModel _rstGrpModel) {
        ContentValues values = new ContentValues();
        values.put(RosterGroupModel.COLUMN_NAME[RosterGroupModel.GROUP_ID], _rstGrpModel.getRosterGroupId());
        values.put(RosterGroupModel.COLUMN_NAME[RosterGroupModel.GROUP_NAME], _rstGrpModel.getRosterGroupName());
        values.put(RosterGroupModel.COLUMN_NAME[RosterGroupModel.STATE_MARK], _rstGrpModel.getRosterGroupStateMark());
        values.put(RosterGroupModel.COLUMN_NAME[RosterGroupModel.GROUP_TYPE], _rstGrpModel.getGroupType());
        values.put(RosterGroupModel.COLUMN_NAME[RosterGroupModel.LIST_MARK], _rstGrpModel.getListMark());
        return values;
    }
    /**
     * Returns an empty list when the table has no rows, but null if any step throws. Because each
     * type 4 row is inserted at index 0, several such rows end up in reverse query order: rows
     * A(4), B(1), C(4) give C, A, B.
     */
    public List<RosterGroupModel> getRosterGroupList() {
        Cursor cursor = null;
        List<RosterGroupModel> rosterGroupList = null;
        try {
            openReadableDB();
            rosterGroupList = new ArrayList<RosterGroupModel>();
            cursor = query("select * from " + getTableName());
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    RosterGroupModel model = createRosterGroupModel(cursor);
                    //类型为4的分组放到列表首位，其余按查询顺序排在后面
                    if (model.getGroupType() == 4) {
                        rosterGroupList.add(0, model);
                    } else {
                        rosterGroupList.add(model);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            closeDb(cursor);
        }
        return rosterGroupList;
    }

    /**
     * When no row matches, the result is the blank model created before the query, not null; null
     * comes back only on an exception.
     */
    public RosterGroupModel getRosterGroupById(int rosterGrpId) {
        Cursor cursor = null;
        RosterGroupModel model = null;
        try {
            openReadableDB();
            model = new RosterGroupModel();
            cursor = query("select * from " + getTableName() + " where " + RosterGroupModel.COLUMN_NAME[RosterGroupModel.GROUP_ID] + "=" + rosterGrpId);
            if (cursor != null) {
                // If several rows share the id, each overwrites the previous one, so the last row
                // the cursor returns wins.
                while (cursor.moveToNext()) {
                    model = createRosterGroupModel(cursor);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            closeDb(cursor);
        }
        return model;
    }

    /**
     * Columns are looked up by name, so the column order of select * does not matter. If a read
     * fails part way, the model keeps the fields set before the failure and the rest stay at their
     * defaults.
     */
    private RosterGroupModel createRosterGroupModel(Cursor cursor) {
        RosterGroupModel model = new RosterGroupModel();

        try {
            model.setRosterGroupId(cursor.getInt(cursor.getColumnIndex(RosterGroupModel.COLUMN_NAME[RosterGroupModel.GROUP_ID])));
            model.setRosterGroupName(cursor.getString(cursor.getColumnIndex(RosterGroupModel.COLUMN_NAME[RosterGroupModel.GROUP_NAME])));
            model.setRosterGroupStateMark(cursor.getInt(cursor.getColumnIndex(RosterGroupModel.COLUMN_NAME[RosterGroupModel.STATE_MARK])));
            model.setGroupType(cursor.getInt(cursor.getColumnIndex(RosterGroupModel.COLUMN_NAME[RosterGroupModel.GROUP_TYPE])));
            model.setListMark(cursor.getInt(cursor.getColumnIndex(RosterGroupModel.COLUMN_NAME[RosterGroupModel.LIST_MARK])));

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return model;
    }

    /**
     * Changes only the state mark (and rewrites the same id) on the row whose id and group type
     * both match the model. It returns true only when update reports more than zero rows; a type
     * mismatch gives false.
     */
    public boolean updateRosterGroupMark(RosterGroupModel _roster) {
        if (_roster == null)
            return false;

        long result = -1;
        try {
            openWritableDB();
            ContentValues values = buildUpdateContentValues(_roster);
            String whereClause = RosterGroupModel.COLUMN_NAME[RosterGroupModel.GROUP_ID] + " = " + "? and " + RosterGroupModel.COLUMN_NAME[RosterGroupModel.GROUP_TYPE] + " = " + "?";
            result = update(getTableName(), values, whereClause, new String[]{String.valueOf(_roster.getRosterGroupId()),
                    String.valueOf(_roster.getGroupType())});
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The result starts at -1, so an exception in the try block also yields false.
        return (result > 0 ? true : false);
    }

    /**
     * Only the id and state mark go in, so the name, group type and list mark columns stay
     * untouched.
     */
    private ContentValues buildUpdateContentValues(RosterGroupModel _roster) {
        ContentValues values = new ContentValues();
        values.put(RosterGroupModel.COLUMN_NAME[RosterGroupModel.GROUP_ID], _roster.getRosterGroupId());
        values.put(RosterGroupModel.COLUMN_NAME[RosterGroupModel.STATE_MARK], _roster.getRosterGroupStateMark());
        return values;
    }

    /**
     * Partial update keyed by group id: only the fields the model flags as set are written, plus
     * the state mark, which is always written.
     */
    public boolean updateRosterGroup(RosterGroupModel _roster) {
        if (_roster == null)
            return false;

        long _result = -1;

        try {
            openWritableDB();
            ContentValues _contentValues = createCollectionMsgCV(_roster);
            String whereClause = RosterGroupModel.COLUMN_NAME[RosterGroupModel.GROUP_ID] + "=  " + "?";
            _result = update(getTableName(), _contentValues, whereClause, new String[]{String.valueOf(_roster.getRosterGroupId())});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return _result > 0 ? true : false;
    }

    /**
     * Each isHas check keeps an unset field from overwriting the stored value. For example, a
     * model with only the name flagged produces name and state mark, leaving id and type as
     * stored.
     */
    private ContentValues createCollectionMsgCV(RosterGroupModel _roster) {
        ContentValues values = new ContentValues();
        try {
            if (_roster.isHasRosterGroupId()) {
                values.put(RosterGroupModel.COLUMN_NAME[RosterGroupModel.GROUP_ID], _roster.getRosterGroupId());
            }

            if (_roster.isHasName()) {
                values.put(RosterGroupModel.COLUMN_NAME[RosterGroupModel.GROUP_NAME], _roster.getRosterGroupName());
            }

            if (_roster.isHasRosterGroupType()) {
                values.put(RosterGroupModel.COLUMN_NAME[RosterGroupModel.GROUP_TYPE], _roster.getGroupType());
            }

            // Not guarded by a flag, so whatever state mark the model holds, even its default,
            // replaces the stored one.
            values.put(RosterGroupModel.COLUMN_NAME[RosterGroupModel.STATE_MARK], _roster.getRosterGroupStateMark());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return values;
    }

    /**
     * The boolean comes straight from the inherited delete helper, and stays false if an exception
     * occurs before it returns.
     */
    public boolean deleteRosterGroup(int rosterId) {
        boolean result = false;
        try {
            openWritableDB();
            result = delete(getTableName(), RosterGroupModel.COLUMN_NAME[RosterGroupModel.GROUP_ID] + " = ?", new String[]{rosterId + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Passing null for both where clause and arguments removes every row in the table.
     */
    public boolean deleteAllGroupRosters() {
        boolean result = false;
        try {
            openWritableDB();
            result = delete(getTableName(), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Upsert keyed by group id: the existence check runs its own query, then the full set of five
     * columns either replaces the matched row or is inserted as a new one. Nothing is returned, so
     * callers cannot tell which branch ran or whether it failed.
     */
    public void updateAndAddRosterGroup(RosterGroupModel _rstGrpModel) {
        if (_rstGrpModel == null) {
            return;
        }
        try {
            openWritableDB();
            ContentValues _contentValues = buildContentValues(_rstGrpModel);
            // The update matches on id only, so every row with that id receives the same values
            // regardless of group type.
            if (isInRosterGroupListTable(_rstGrpModel.getRosterGroupId())) {
                update(getTableName(), _contentValues,
                        RosterGroupModel.COLUMN_NAME[RosterGroupModel.GROUP_ID] + "= ?",
                        new String[]{String.valueOf(_rstGrpModel.getRosterGroupId())});
            } else {
                insert(getTableName(), null, _contentValues);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when a query on the id returns at least one row; a null or empty cursor and any
     * exception all give false.
     */
    public boolean isInRosterGroupListTable(int _rosterId) {
        boolean result = false;
        Cursor c = null;

        try {
            openReadableDB();
            c = query(buildQuerySql(_rosterId));
            // The count check already rejects an empty cursor, so moveToFirst here only positions
            // on the first of the matching rows.
            if (checkCursorAvaible(c)) {
                if (c.moveToFirst()) {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(c);
        }
        return result;
    }

    private String buildQuerySql(int _rosterId){
        return "select * from " + getTableName() + " where " + RosterGroupModel.COLUMN_NAME[RosterGroupModel.GROUP_ID]
                + "=" + _rosterId;
    }
    /**
     * Accepts a cursor only when it is non-null, has at least one row and is still open.
     */
    private boolean checkCursorAvaible(Cursor _cursor) {
        if (_cursor == null || _cursor.getCount() <= 0 || _cursor.isClosed())
            return false;
        return true;
    }
    /**
     * Follows the same steps as updateAndAddRosterGroup, using isInGroupListTable for the
     * existence check; its query differs from buildQuerySql only in the spaces around the equals
     * sign.
     */
    public void newUpdateAndAddRosterGroup(RosterGroupModel _rstGrpModel) {
        if (_rstGrpModel == null) {
            return;
        }
        try {
            openWritableDB();
            ContentValues _contentValues = buildContentValues(_rstGrpModel);
            if (isInGroupListTable(_rstGrpModel.getRosterGroupId())) {
                update(getTableName(), _contentValues,
                        RosterGroupModel.COLUMN_NAME[RosterGroupModel.GROUP_ID] + "= ?",
                        new String[]{String.valueOf(_rstGrpModel.getRosterGroupId())});
            } else {
                insert(getTableName(), null, _contentValues);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isInGroupListTable(int _rosterId) {
        boolean result = false;
        Cursor c = null;

        try {
            openReadableDB();
            c = query(newbuildQuerySql(_rosterId));
            if (checkCursorAvaible(c)) {
                if (c.moveToFirst()) {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(c);
        }
        return result;
    }

    private String newbuildQuerySql(int _rosterId) {
        return "select * from " + getTableName() + " where " + RosterGroupModel.COLUMN_NAME[RosterGroupModel.GROUP_ID] + " = " + _rosterId;
    }

    /**
     * Like getRosterGroupById but also requires the group type to match. For example, id 7 with
     * type 4 finds nothing if the only row for id 7 has type 1, and returns a blank model rather
     * than null.
     */
    public RosterGroupModel getRosterGroupByIdAndType(int _rosterGroupId, int _type) {
        Cursor cursor = null;
        RosterGroupModel model = null;
        try {
            openReadableDB();
            model = new RosterGroupModel();
            cursor = query("select * from " + getTableName() + " where " + RosterGroupModel.COLUMN_NAME[RosterGroupModel.GROUP_ID] + "=" + _rosterGroupId + " and " + RosterGroupModel.COLUMN_NAME[RosterGroupModel.GROUP_TYPE] + "=" + _type);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    model = createRosterGroupModel(cursor);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            closeDb(cursor);
        }
        return model;
    }

    /**
     * The id and type are written into the where clause directly, so no argument array is passed.
     * Rows with the same id but a different type are kept.
     */
    public boolean deleteRosterGroupAndType(int rosterGroupId, int _type) {
        boolean result = false;
        try {
            openWritableDB();
            result = delete(getTableName(), RosterGroupModel.COLUMN_NAME[RosterGroupModel.GROUP_ID] + " = "
                    + rosterGroupId + " and " + RosterGroupModel.COLUMN_NAME[RosterGroupModel.GROUP_TYPE] + " = " + _type, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Runs the same unconditional delete as deleteAllGroupRosters, removing every row in the
     * table.
     */
    public boolean deleteAllGroups(){
        boolean result = false;
        try {
            openWritableDB();
            result = delete(getTableName(), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
