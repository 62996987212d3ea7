package com.evtenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evtenor.HFApplication;
import com.evtenor.dao.model.AreaModel;
import com.evtenor.dao.model.CityModel;
import com.evtenor.dao.model.ContactUserModel;
import com.evtenor.dao.model.IpConfigurationModel;
import com.evtenor.dao.model.KindergartenModel;
import com.evtenor.dao.model.ResModel;
import com.evtenor.dao.model.SchoolClassModel;
import com.evtenor.dao.model.UserModel;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.SqlUtil;
import com.evtenor.utils.sp.SpUtilsPublic;

/**
 * 数据库处理类
 * 
 */
public class AppBaseDbAdapter extends SQLiteOpenHelper {

	/**
	 * Stays null until openWriteable or openReadable runs. query, rawQuery, insert, update and
	 * delete all need one of them first.
	 */
	private SQLiteDatabase db;

	/**
	 * The file name is prefixed with the configured app id, so each app id gets its own database
	 * file. It is computed once, when the class loads.
	 */
	public static final String DATABASE_NAME = HFUtil.initConfig().getAppID() + "_happyface.db3";
	/**
	 * Raising this needs a matching case in onUpgrade. Otherwise existing installs fall to the
	 * default branch and lose all data.
	 */
	public static final int DATABASE_VERSITON = 8;

	/**
	 * 数据库管理类构造函数
	 * 
	 * @param context
	 */
	public AppBaseDbAdapter(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSITON);
	}

	/**
	 * The default upgrade branch drops these tables before rebuilding. Keep this list in step with
	 * the tables created in onCreate.
	 */
	public static String[] getTableNames() {
		String[] arg = { "resUrl_table", "area_table", "kindergarten_table", "contact_userModel", "my_user",
				"ip_configuration_table", "city_table", "school_class_table" };
		return arg;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Tables and indexes are created in one transaction. If any statement throws, the error is
		// printed, the transaction is never marked successful, every creation is rolled back, and
		// the error is thrown on.
		database.beginTransaction();
		try {

			database.execSQL(ResModel.CREATE_SQL);
			database.execSQL(AreaModel.CREATE_SQL);
			database.execSQL(KindergartenModel.CREATE_SQL);
			database.execSQL(UserModel.CREATE_SQL);
			database.execSQL(ContactUserModel.CREATE_SQL);
			database.execSQL(IpConfigurationModel.CREATE_SQL);
			database.execSQL(CityModel.CREATE_SQL);
			database.execSQL(SchoolClassModel.CREATE_SQL);

			// 创建索引
			String indexSqlLibraryModel = "CREATE INDEX IF NOT EXISTS res_type ON resUrl_table ( "
					+ ResModel.COLUMN_NAME[ResModel.RES_TYPE] + " ) ";
			database.execSQL(indexSqlLibraryModel);
			// 创建索引
			String indexSqlareaModel = "CREATE INDEX IF NOT EXISTS area_code ON area_table ( "
					+ AreaModel.COLUMN_NAME[1] + " ) ";
			database.execSQL(indexSqlareaModel);
			// 创建索引
			String indexSql = "CREATE INDEX IF NOT EXISTS kinderarea_code ON kindergarten_table( "
					+ KindergartenModel.COLUMN_NAME[KindergartenModel.AREA_CODE] + " ) ";
			database.execSQL(indexSql);
			// 创建索引
			String indexSql2 = "CREATE INDEX IF NOT EXISTS  idx_kinderarten ON kindergarten_table( "
					+ KindergartenModel.COLUMN_NAME[KindergartenModel.KINDERGARTEN_ID] + " ) ";
			database.execSQL(indexSql2);
			// 创建索引
			String indexSql3 = "CREATE INDEX IF NOT EXISTS idx_contactuser ON contact_userModel ( "
					+ ContactUserModel.COLUMN_NAME[ContactUserModel.USER_ID] + " ) ";
			database.execSQL(indexSql3);
			// 创建索引
			String indexSql4 = "CREATE INDEX IF NOT EXISTS idx_user ON my_user( " + UserModel.COLUMN_NAME[1] + " ) ";
			database.execSQL(indexSql4);
			// 创建索引
			String indexSql5 = "CREATE INDEX IF NOT EXISTS idx_city ON city_table( " + CityModel.COLUMN_NAME[CityModel.CITY_CODE]
					+ " ) ";
			database.execSQL(indexSql5);
			// 创建索引
			String indexSql6 = "CREATE INDEX IF NOT EXISTS idx_msg_id ON school_class_table( "
					+ SchoolClassModel.COLUMN_NAME[SchoolClassModel.CLASS_ID] + " ) ";
			database.execSQL(indexSql6);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			database.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		database.beginTransaction();
		// 可以检查表里的列和索引，并更新表结构。当使用版本号更新表结构时，注意要将SqlUtil.checkColumnExist语句放在try里面
		try {

			// The cases fall through on purpose, so each step runs from the old version onward.
			// For example, from version 5 it creates school_class_table, then adds md5_password,
			// then adds upload_oss. The commit is marked only once, at the end of case 7.
			switch (oldVersion) {
			case 4:
				// The existence check lets the ALTER run safely on a table that already has the
				// column.
				if (!SqlUtil.checkColumnExist(database, "my_user", "user_privileges")) {
					database.execSQL("ALTER TABLE 'my_user' ADD COLUMN 'user_privileges' INT default '0'");
				}
			case 5:
				database.execSQL(SchoolClassModel.CREATE_SQL);
				String indexSql5 = "CREATE INDEX IF NOT EXISTS idx_msg_id ON school_class_table ( "
						+ SchoolClassModel.COLUMN_NAME[SchoolClassModel.CLASS_ID] + " ) ";
				database.execSQL(indexSql5);
			case 6:
				if (!SqlUtil.checkColumnExist(database, "my_user", "md5_password")) {
					database.execSQL("ALTER TABLE 'my_user' ADD COLUMN 'md5_password' INT default '0'");
				}
			case 7:
				if (!SqlUtil.checkColumnExist(database, "my_user", "upload_oss")) {
					database.execSQL("ALTER TABLE 'my_user' ADD COLUMN 'upload_oss' INT default '0'");
				}

				database.setTransactionSuccessful();
				break;
			default:
				// Any other old version gets a full reset: preferences and login info are cleared,
				// every listed table is dropped, and the schema is rebuilt empty.
				SpUtilsPublic.clear(HFApplication.getContext());
				MyUserUtil.clearLoginInfo(HFApplication.getContext());
				for (String tab : getTableNames()) {
					String sql = "DROP TABLE IF EXISTS " + tab;
					database.execSQL(sql);
				}
				// onCreate opens a nested transaction. If it fails, the enclosing upgrade
				// transaction is rolled back as well.
				onCreate(database);
				database.setTransactionSuccessful();
				break;
			}

		} catch (Exception e) {
			// With no success mark, endTransaction undoes every step of this upgrade. The
			// exception is printed and thrown on, so the new version is not recorded.
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * 打开可写数据库
	 * 
	 * @return 数据库管理类对象
	 */
	public AppBaseDbAdapter openWriteable() {
		// The first open may run onCreate or onUpgrade before returning.
		db = this.getWritableDatabase();
		return this;
	}

	/**
	 * 打开可读数据库
	 * 
	 * @return 数据库管理类对象
	 */
	public AppBaseDbAdapter openReadable() {
		// The database handle is replaced on every open, so close affects only the handle from the
		// most recent open.
		db = this.getReadableDatabase();
		return this;
	}

	/**
	 * 关闭数据库
	 */
	@Override
	public void close() {
		// Closes only the handle stored by the last open call; a null handle is skipped.
		if (db != null)
			db.close();
	}

	/**
	 * 查询数据
	 * 
	 * @param distinct
	 *            是否剔除重复
	 * @param table
	 *            表名
	 * @param columns
	 *            列字符串数组
	 * @param selection
	 *            sql语句
	 * @param selectionArgs
	 *            替换部分的字符串数组
	 * @param groupBy
	 *            分组查询字符串
	 * @param having
	 *            having查询字符串
	 * @param orderBy
	 *            排序字符串
	 * @param limit
	 *            限制条数的字符串
	 * @return 查询的结果游标
	 */
	public Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		return db.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}

	/**
	 * 使用原生sql语句查询数据
	 * 
	 * @param sql
	 *            sql语句
	 * @param selectionArgs
	 *            where字符数组
	 * @return 查询的结果游标
	 */
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return db.rawQuery(sql, selectionArgs);
	}

	/**
	 * 删除数据
	 * 
	 * @param table
	 *            表名
	 * @param whereClause
	 *            删除数据的sql语句
	 * @param whereArgs
	 *            删除数据的替换字符串数组
	 * @return 是否删除成功
	 */
	public boolean delete(String table, String whereClause, String[] whereArgs) {
		// Returns true only when at least one row was removed, so clearing an already empty table
		// gives false.
		return db.delete(table, whereClause, whereArgs) > 0;
	}

	/**
	 * 插入数据
	 * 
	 * @param table
	 *            表名
	 * @param contentValues
	 *            数据
	 * @return 数据本身的id
	 */
	public long insert(String table, String nullColumnHack, ContentValues contentValues) {
		return db.insert(table, nullColumnHack, contentValues);
	}

	/**
	 * 更新数据
	 * 
	 * @param table
	 *            表名
	 * @param contentValues
	 *            数据
	 * @param whereClause
	 *            更新sql语句
	 * @param whereArgs
	 *            替换字符数组
	 * @return 更新数据的个数
	 */
	public int update(String table, ContentValues contentValues, String whereClause, String[] whereArgs) {
		return db.update(table, contentValues, whereClause, whereArgs);
	}
}
