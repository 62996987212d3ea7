/*
 * Reads and writes kindergarten rows in kindergarten_table through the base DAO's open, query,
 * insert, update and delete helpers. Writes turn a model into ContentValues, copying only the
 * fields the model flags as set, and the upsert methods first probe by id with isInKinderTable to
 * choose between update and insert. Reads build raw select statements, quote area codes, and map
 * each cursor row back to a model. Each data method opens the database itself before working, and
 * exceptions are printed and swallowed, so query and delete methods report failure as null or
 * false while the other writes report nothing.
 */
package com.evtenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.evtenor.HFApplication;
import com.evtenor.dao.model.KindergartenModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.Source;
import com.evtenor.utils.sp.SharedPrefConstant;
import com.evtenor.utils.sp.SpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 幼儿园 dao
 */
public class KindergartenDao extends AppBaseAbstractDao implements SharedPrefConstant
{

	public KindergartenDao(Context context) {
		super(context);
	}

	/**
	 * 新增记录
	 * @param model 载体
	 */
	public void addKindergarten(KindergartenModel model)
	{
		// A null model is ignored without error, and any exception from opening or inserting is
		// only printed, so callers get no signal that the row was not stored.
		if(null == model)
		{
			return;
		}

		try {
			// try to open database
			openWritableDB();
			insert(getTableName(), null, buildContentValues(model));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 更新记录
	 * @param model 载体
	 */
	public void updateKindergarten(KindergartenModel model)
	{
		if(null == model)
		{
			return;
		}

		try
		{
			// try to open database
			openWritableDB();
			// The row is matched by kindergarten id; if no row has that id, nothing changes and
			// nothing is inserted. The values come from buildUpdateContentValues, which never
			// writes the area code, so an update keeps the stored area.
			update(getTableName(), buildUpdateContentValues(model), KindergartenModel.COLUMN_NAME[KindergartenModel.KINDERGARTEN_ID] + "= ?",
					new String[]{String.valueOf(model.getKindergartenId())});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds the partial column set for plain updates: each column is included only when its
	 * has-flag is set, so unset fields keep their stored values. Here the sort-letter column
	 * follows the name flag, and the area code is left out, unlike buildContentValues.
	 */
	private ContentValues buildUpdateContentValues(KindergartenModel model)
	{
		ContentValues values = new ContentValues();
		if (model.isHasKindergartenId())
		{
			values.put(KindergartenModel.COLUMN_NAME[KindergartenModel.KINDERGARTEN_ID], model.getKindergartenId());
		}
		if(model.isHasName())
		{
			values.put(KindergartenModel.COLUMN_NAME[KindergartenModel.NAME], model.getName());
		}
		if(model.isHasName())
		{
			values.put(KindergartenModel.COLUMN_NAME[KindergartenModel.SORT_LETTER], model.getSortLetters());
		}
		if (model.isHasPhone())
		{
			values.put(KindergartenModel.COLUMN_NAME[KindergartenModel.PHONE], model.getPhone());
		}
		if(model.isHasAddress())
		{
			values.put(KindergartenModel.COLUMN_NAME[KindergartenModel.ADRESS], model.getAdress());
		}
		if(model.isHasLogoUrl())
		{
			values.put(KindergartenModel.COLUMN_NAME[KindergartenModel.LOGOURI], model.getLogoUri());
		}
		if(model.isHasDetails())
		{
			values.put(KindergartenModel.COLUMN_NAME[KindergartenModel.DETAILS], model.getDetails());
		}
		if(model.isHasOthers())
		{
			values.put(KindergartenModel.COLUMN_NAME[KindergartenModel.OTHERS], model.getOthers());
		}
		if(model.isHasMark())
		{
			values.put(KindergartenModel.COLUMN_NAME[KindergartenModel.KINDER_MARK], model.getKinderMark());
		}
		if(model.isHasBannerUri())
		{
			values.put(KindergartenModel.COLUMN_NAME[KindergartenModel.BANNER_URI], model.getBannerUri());
		}
		return values;
	}

	/**
     *
     * 更新数据库
     * 用于在数据更新发生修改时的数据更新
     * 如果没有就新增
     *
     */
	public void updateAndAddKinders(List<KindergartenModel> models)
	{
		// Null or empty lists return at once. Each model is checked by id and then updated or
		// inserted in turn; an exception ends the whole loop, so models after the failing one are
		// skipped.
		if(null == models || models.size() <= 0)
		{
			return;
		}
		try
		{
			// try to open database
			openWritableDB();
            for(KindergartenModel model: models)
            {
                // Full values, including the area code, so an existing row also gets its area
                // overwritten by the model's value.
                ContentValues values = buildContentValues(model);
                if(isInKinderTable(model.getKindergartenId()))
                {
                    update(getTableName(), values, KindergartenModel.COLUMN_NAME[KindergartenModel.KINDERGARTEN_ID] + "= ?",
				            new String[]{String.valueOf(model.getKindergartenId())});
                }
                else
                {
                    // 没有就新增
                    insert(getTableName(), null, values);
                }
            }
		}
        catch (Exception e)
		{
			e.printStackTrace();
		}
	}

    /**
     * 更新/新增 幼儿园
     * @param model 幼儿园
     * @param sendUpdateBroadcast 是否派发事件并标记需要刷新幼儿园列表
     */
    public void updateAndAddKinder(KindergartenModel model, boolean sendUpdateBroadcast)
    {
        if(null == model)
        {
            return;
        }

        try
        {
            // try to open database
            openWritableDB();
            ContentValues values = buildContentValues(model);
            if(isInKinderTable(model.getKindergartenId()))
            {
                update(getTableName(), values, KindergartenModel.COLUMN_NAME[KindergartenModel.KINDERGARTEN_ID] + "= ?",
                        new String[]{String.valueOf(model.getKindergartenId())});
            }
            else
            {
                // 没有就新增
                insert(getTableName(), null, values);
            }
            // Logged at error level under the table-name tag once the update or insert finishes
            // without an exception.
            Log.e(getTableName(),"数据库操作完毕");
            // The event carries the model's area code as its object, so listeners can tell which
            // area changed, and the refresh_graten_list preference is set to true alongside it.
            // Neither happens if the write threw, because the exception jumps past this block.
            if(sendUpdateBroadcast)
            {
                // 通知该区域的幼儿园数据已更新
                Event event = new Event(Source.KINDERGARDENT_LIST_REFRESH);
                event.setObject(model.getAreaCode());
                EventCenter.dispatch(event);
                SpUtils.put(HFApplication.getContext(),"refresh_graten_list",true);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

	/**
	 * 查询 指定范围的 幼儿园
	 * @param from 从第几个开始
	 * @param count 查多少个
	 * @param areaCode 区号
	 * @return list 包含所有 幼儿园的对象
	 */
	public List<KindergartenModel> getKindergartenList(int from, int count, String areaCode)
	{
		// Returns null on any exception but an empty list when the area simply has no rows, so
		// callers can tell the two cases apart.
		List<KindergartenModel> models = null;
		Cursor cursor=null;
		try
		{
			// try to open database
			openReadableDB();
			models = new ArrayList<KindergartenModel>();

			String sql = buildKindergartenListSql(from, count, areaCode);

			cursor = query(sql);
			if (cursor != null)
			{
				while(cursor.moveToNext())
				{
					models.add(createKindergartenModel(cursor));
				}
			}
			closeDb(cursor);
		}
		catch (Exception e)
		{
			closeDb(cursor);
			e.printStackTrace();
			models = null;
		}
		finally
		{
			closeDb(cursor);
		}
		return models;
	}

	/**
	 * 指定区域查 出所有的幼儿园
	 * @param areaCode 区号
	 * @return list ， 所有幼儿园
	 */
	public List<KindergartenModel> getKinderList(String areaCode)
	{
		List<KindergartenModel> models = null;
		Cursor cursor=null;
		try
		{
			// try to open database
			openReadableDB();
			models = new ArrayList<KindergartenModel>();
			// The area code is embedded as a quoted literal; a null area code produces "= null",
			// which matches no rows in SQL, so the result is an empty list.
			String sql = "select * from " + getTableName() + " where " + KindergartenModel.COLUMN_NAME[KindergartenModel.AREA_CODE] + "=" + quoteAreaCode(areaCode);
			cursor = query(sql);
			if (cursor != null)
			{
				while(cursor.moveToNext())
				{
					models.add(createKindergartenModel(cursor));
				}
			}
			closeDb(cursor);
		}
		catch (Exception e)
		{
			closeDb(cursor);
			e.printStackTrace();
			models = null;
		}
		finally
		{
			closeDb(cursor);
		}
		return models;
	}

	/**
	 * Maps the current cursor row onto a new model, looking up each column by name. If a read
	 * throws, for example because a column is missing, the remaining setters are skipped and the
	 * partly filled model is still returned.
	 */
	private KindergartenModel createKindergartenModel(Cursor cursor)
	{
		KindergartenModel model = new KindergartenModel();
		try
		{
			model.setKindergartenId(cursor.getInt(cursor.getColumnIndex(KindergartenModel.COLUMN_NAME[KindergartenModel.KINDERGARTEN_ID])));
			model.setName(cursor.getString(cursor.getColumnIndex(KindergartenModel.COLUMN_NAME[KindergartenModel.NAME])));
			model.setPhone(cursor.getString(cursor.getColumnIndex(KindergartenModel.COLUMN_NAME[KindergartenModel.PHONE])));
			model.setAdress(cursor.getString(cursor.getColumnIndex(KindergartenModel.COLUMN_NAME[KindergartenModel.ADRESS])));
			model.setLogoUri(cursor.getString(cursor.getColumnIndex(KindergartenModel.COLUMN_NAME[KindergartenModel.LOGOURI])));
			model.setDetails(cursor.getString(cursor.getColumnIndex(KindergartenModel.COLUMN_NAME[KindergartenModel.DETAILS])));
			model.setOthers(cursor.getString(cursor.getColumnIndex(KindergartenModel.COLUMN_NAME[KindergartenModel.OTHERS])));
			model.setKindMark(cursor.getInt(cursor.getColumnIndex(KindergartenModel.COLUMN_NAME[KindergartenModel.KINDER_MARK])));
			model.setAreaCode(cursor.getString(cursor.getColumnIndex(KindergartenModel.COLUMN_NAME[KindergartenModel.AREA_CODE])));
			model.setSortLetters(cursor.getString(cursor.getColumnIndex(KindergartenModel.COLUMN_NAME[KindergartenModel.SORT_LETTER])));
			model.setBannerUri(cursor.getInt(cursor.getColumnIndex(KindergartenModel.COLUMN_NAME[KindergartenModel.BANNER_URI])));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return model;
	}

	private String buildKindergartenListSql(int from, int count, String areaCode)
	{
		// Uses SQLite's "LIMIT offset, count" form: from 20 and count 10 yields the 21st through
		// 30th matching rows. There is no ORDER BY, so page contents follow whatever order SQLite
		// returns.
		return "select * from " + getTableName() + " where " + KindergartenModel.COLUMN_NAME[KindergartenModel.AREA_CODE] + " = " + quoteAreaCode(areaCode) + " limit " + from + " , " + count;
	}

	/**
	 * 把区号转成安全的 SQL 字面量
	 */
	private String quoteAreaCode(String areaCode)
	{
		// A null area code becomes the bare keyword null; otherwise the value is wrapped in single
		// quotes with inner quotes doubled, so a'b becomes 'a''b'.
		return null == areaCode ? "null" : DatabaseUtils.sqlEscapeString(areaCode);
	}

	/**
	 * Full column set for inserts and upserts. Flagged fields are copied as in
	 * buildUpdateContentValues, but the sort-letter column is never written here and the area code
	 * is always written, even when null.
	 */
	private ContentValues buildContentValues(KindergartenModel model)
	{
		ContentValues values = new ContentValues();
		if (model.isHasKindergartenId())
		{
			values.put(KindergartenModel.COLUMN_NAME[KindergartenModel.KINDERGARTEN_ID], model.getKindergartenId());
		}
		if(model.isHasName())
		{
			values.put(KindergartenModel.COLUMN_NAME[KindergartenModel.NAME], model.getName());
		}
		if (model.isHasPhone())
		{
			values.put(KindergartenModel.COLUMN_NAME[KindergartenModel.PHONE], model.getPhone());
		}
		if(model.isHasAddress())
		{
			values.put(KindergartenModel.COLUMN_NAME[KindergartenModel.ADRESS], model.getAdress());
		}
		if(model.isHasLogoUrl())
		{
			values.put(KindergartenModel.COLUMN_NAME[KindergartenModel.LOGOURI], model.getLogoUri());
		}
		if(model.isHasDetails())
		{
			values.put(KindergartenModel.COLUMN_NAME[KindergartenModel.DETAILS], model.getDetails());
		}
		if(model.isHasOthers())
		{
			values.put(KindergartenModel.COLUMN_NAME[KindergartenModel.OTHERS], model.getOthers());
		}
		if(model.isHasMark())
		{
			values.put(KindergartenModel.COLUMN_NAME[KindergartenModel.KINDER_MARK], model.getKinderMark());
		}
		if(model.isHasBannerUri())
		{
			values.put(KindergartenModel.COLUMN_NAME[KindergartenModel.BANNER_URI], model.getBannerUri());
		}
		values.put(KindergartenModel.COLUMN_NAME[KindergartenModel.AREA_CODE], model.getAreaCode());
		return values;
	}

	/**
	 * Existence probe used by the upsert methods: true only when the id query returns at least one
	 * row on an open cursor. Any exception yields false, which sends an upsert down its insert
	 * branch.
	 */
	public boolean isInKinderTable(int kindergartenId)
	{
		boolean isIn = false;
		Cursor cursor=null;
		try
		{
			// try to open database
			openReadableDB();
			cursor = query(buildQuerySql(kindergartenId));
			if(checkCursorAvaible(cursor))
			{
				if (cursor.moveToFirst())
				{
					isIn = true;
				}
			}
			closeDb(cursor);
		}
		catch (Exception e)
		{
			closeDb(cursor);
			e.printStackTrace();
		}
		finally
		{
			closeDb(cursor);
		}
		return isIn;
	}

	private String buildQuerySql(int kindergartenId)
	{
		// The id is an int, so it is concatenated straight into the statement without quoting.
		return "select * from " + getTableName() + " where " + KindergartenModel.COLUMN_NAME[KindergartenModel.KINDERGARTEN_ID] + "=" + kindergartenId;
	}

	/**
	 * Same probe as isInKinderTable but by area code, telling whether any kindergarten is stored
	 * for that area; a null area code always yields false because "= null" matches nothing.
	 */
	public boolean isHaveData(String areaCode)
	{
		boolean isIn = false;
		Cursor cursor=null;
		try
		{
			// try to open database
			openReadableDB();
			cursor = query(buildQuerySqlByAreaCode(areaCode));
			if(checkCursorAvaible(cursor))
			{
				if (cursor.moveToFirst())
				{
					isIn = true;
				}
			}
			closeDb(cursor);
		}
		catch (Exception e)
		{
			closeDb(cursor);
			e.printStackTrace();
		}
		finally
		{
			closeDb(cursor);
		}
		return isIn;
	}

	private String buildQuerySqlByAreaCode(String areaCode)
	{
		return "select * from " + getTableName() + " where " + KindergartenModel.COLUMN_NAME[KindergartenModel.AREA_CODE] + "=" + quoteAreaCode(areaCode);
	}

	/**
	 * True only for a non-null cursor that holds at least one row and is still open; the null
	 * check comes first so the other calls never run on null.
	 */
	private boolean checkCursorAvaible(Cursor cursor)
	{
		if(null != cursor
				&& 1 <= cursor.getCount()
				&& !cursor.isClosed())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * 通过 幼儿园 id 拿到幼儿园
	 * @param kindergartenId 幼儿园 id
	 * @return 幼儿园
	 */
	public KindergartenModel getKindergartenById(int kindergartenId)
	{
		KindergartenModel model = null;
		Cursor cursor=null;
		try
		{
			// try to open database
			openReadableDB();
			// The model is created before the query, so when no row matches the caller gets a
			// blank model rather than null; null comes back only after an exception. If several
			// rows share the id, the loop keeps the last one.
			model = new KindergartenModel();
			String sql = buildKindergartenById(kindergartenId);

			cursor = query(sql);
			if (cursor != null)
			{
				while(cursor.moveToNext())
				{
					model = createKindergartenModel(cursor);
				}
			}
			closeDb(cursor);
		}
		catch (Exception e)
		{
			closeDb(cursor);
			e.printStackTrace();
			model = null;
		}
		finally
		{
			closeDb(cursor);
		}
		return model;
	}

	private String buildKindergartenById(int kindergartenId)
	{
		return "select * from " + getTableName() + " where " + KindergartenModel.COLUMN_NAME[KindergartenModel.KINDERGARTEN_ID] + "=" + kindergartenId;
	}

	/**
	 * 通过 id 删除幼儿园
	 * @param kindergartenId 删除的幼儿园 id
	 */
	public boolean deleteKindergartenById(int kindergartenId)
	{
		boolean res = false;
		try
		{
			// try to open database
			openWritableDB();
			// Returns whatever the base delete reports, or false when opening or deleting throws.
			res = delete(getTableName(), KindergartenModel.COLUMN_NAME[KindergartenModel.KINDERGARTEN_ID] + " = ?", new String[]{String.valueOf(kindergartenId)});
		}
		catch (Exception e)
		{
			e.printStackTrace();
			res = false;
		}

		return res;
	}

	//================================== 虚函数实现开始 ==================================

	@Override
	String getTableName()
	{
		// Single table name used by every statement and write in this class, so changing it here
		// retargets all of them at once.
		return "kindergarten_table";
	}

	//================================== 虚函数实现结束 ==================================
}
