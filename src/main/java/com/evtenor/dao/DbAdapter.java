/*
 * Opens one SQLite database file per user and builds or migrates its schema. onCreate creates
 * every table and index in a single transaction. onUpgrade applies the schema steps from the
 * stored version forward. For versions it has no step for, it drops the tables and calls onCreate.
 * Callers must run openWriteable or openReadable before query, rawQuery, delete, insert or update,
 * because those all go through the db field that the open methods set. close releases that handle.
 */
package com.evtenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.evtenor.HFApplication;
import com.evtenor.dao.model.BabyMonthModel;
import com.evtenor.dao.model.BabyPhotoInfoModel;
import com.evtenor.dao.model.BatchCommentModel;
import com.evtenor.dao.model.CardInfoModel;
import com.evtenor.dao.model.ChannelUpdateModel;
import com.evtenor.dao.model.ChatMixModel;
import com.evtenor.dao.model.ChatModel;
import com.evtenor.dao.model.ClassBatchModel;
import com.evtenor.dao.model.ClassNameModel;
import com.evtenor.dao.model.ClassPhotoModel;
import com.evtenor.dao.model.ContactChannelModel;
import com.evtenor.dao.model.ContactClassModel;
import com.evtenor.dao.model.ContactSchoolModel;
import com.evtenor.dao.model.ContactUserModelV2;
import com.evtenor.dao.model.DownloadFileModel;
import com.evtenor.dao.model.KqCardSchoolModel;
import com.evtenor.dao.model.MessageSchoolModel;
import com.evtenor.dao.model.RosterGroupModel;
import com.evtenor.dao.model.RosterModel;
import com.evtenor.dao.model.SchoolListModel;
import com.evtenor.dao.model.SysMessageModel;
import com.evtenor.oss.Material;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.SqlUtil;
import com.evtenor.utils.sp.SpUtils;

public class DbAdapter extends SQLiteOpenHelper {
	// 数据库版本控制
	public static final int DATABASE_VERSITON = 23;
	/**
	 * Built from the user id once, when the class is first initialised, so every helper made later
	 * in the same process uses that file name. Example: user id 42 gives "42_happyface.db3".
	 */
	public static final String DATABASE_NAME = MyUserUtil.getUserId() + "_happyface.db3";

	/**
	 * Handle shared by every wrapper method below. It stays null until openWriteable or
	 * openReadable runs, so calling query, insert and the others first throws
	 * NullPointerException.
	 */
	private SQLiteDatabase db;

	/**
	 * Only records the file name and version; SQLiteOpenHelper does not open the file or run
	 * onCreate/onUpgrade until a getWritableDatabase or getReadableDatabase call.
	 */
	public DbAdapter(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSITON);
		Log.e("DbAdapter", "MyUserUtil.getUserId()------------------->" + MyUserUtil.getUserId());
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every CREATE runs inside one transaction, so a failure leaves no half-built schema. The
		// exception is rethrown, which makes the open call fail, and the version stays unset so
		// onCreate runs again next time.
		db.beginTransaction();
		try {
			db.execSQL(RosterModel.CREATE_SQL);
			db.execSQL(RosterGroupModel.CREATE_SQL);
			db.execSQL(ChatModel.CREATE_SQL);
			db.execSQL(ChatMixModel.CREATE_SQL);
			db.execSQL(BabyMonthModel.CREATE_SQL);
			db.execSQL(BabyPhotoInfoModel.CREATE_SQL);
			db.execSQL(ClassBatchModel.CREATE_SQL);
			db.execSQL(BatchCommentModel.CREATE_SQL);
			db.execSQL(ClassPhotoModel.CREATE_SQL);
			db.execSQL(ClassNameModel.CREATE_SQL);
			db.execSQL(CardInfoModel.CREATE_SQL);
			db.execSQL(SchoolListModel.CREATE_SQL);
			db.execSQL(SysMessageModel.CREATE_SQL);
			db.execSQL(ContactSchoolModel.CREATE_SQL);
			db.execSQL(ContactClassModel.CREATE_SQL);
			db.execSQL(ContactUserModelV2.CREATE_SQL);
			db.execSQL(ContactChannelModel.CREATE_SQL);
			db.execSQL(ChannelUpdateModel.CREATE_SQL);
			db.execSQL(MessageSchoolModel.CREATE_SQL);
			db.execSQL(KqCardSchoolModel.CREATE_SQL);
			db.execSQL(DownloadFileModel.CREATE_SQL);
			db.execSQL(Material.CREATE_SQL);
			// Indexes are created after their tables because CREATE INDEX needs the table to
			// exist. IF NOT EXISTS lets the same statements run again harmlessly when onUpgrade's
			// default branch calls onCreate.
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_roster_id ON roster_table"
					+ " ( " + RosterModel.COLUMN_NAME[RosterModel.ROSTER_ID] + " ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_user_id ON roster_table"
					+ " ( " + RosterModel.COLUMN_NAME[RosterModel.USER_ID] + " ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_group_id ON roster_table"
					+ " ( " + RosterModel.COLUMN_NAME[RosterModel.GROUP_ID] + " ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_roster_type ON roster_table"
					+ " ( " + RosterModel.COLUMN_NAME[RosterModel.TYPE] + " ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_roster_group_id ON "
					+ "roster_group_table" + " ( "
					+ RosterGroupModel.COLUMN_NAME[RosterGroupModel.GROUP_ID] + " ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_group_type ON roster_group_table"
					+ " ( " + RosterGroupModel.COLUMN_NAME[RosterGroupModel.GROUP_TYPE] + " ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_msg_time ON chat_log_table" + " ( "
					+ ChatModel.COLUMN_NAME[ChatModel.MSG_TIME] + " ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_audience_id ON chat_log_table"
					+ " ( " + ChatModel.COLUMN_NAME[ChatModel.AUDIENCE_ID] + " ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_sender_type ON chat_log_table"
					+ " ( " + ChatModel.COLUMN_NAME[ChatModel.SENDER_TYPE] + " ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_mix_context_id ON chat_log_table"
					+ " ( " + ChatModel.COLUMN_NAME[ChatModel.MIX_CONTEXT_ID] + " ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_msg_state ON chat_log_table"
					+ " ( " + ChatModel.COLUMN_NAME[ChatModel.MSG_STATE] + " ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_is_read ON chat_log_table" + " ( "
					+ ChatModel.COLUMN_NAME[ChatModel.IS_READ] + " ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_mixaudience_id ON "
					+ "chat_mix_table" + " ( "
					+ ChatMixModel.COLUMN_NAME[ChatMixModel.AUDIENCE_ID] + " ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_mixmsg_time ON chat_mix_table"
					+ " ( " + ChatMixModel.COLUMN_NAME[ChatMixModel.MSG_TIME] + " ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_mixmsg_state ON chat_mix_table"
					+ " ( " + ChatMixModel.COLUMN_NAME[ChatMixModel.MSG_STATE] + " ) ");
			// Columns here are picked by literal array positions rather than named constants, so
			// reordering the model's COLUMN_NAME array silently moves the index to another column.
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_babyyear ON baby_year_table"
					+ " ( " + BabyMonthModel.COLUMN_NAME[1] + " ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_babymonth ON baby_year_table"
					+ " ( " + BabyMonthModel.COLUMN_NAME[2] + " ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_photo_id ON baby_photo_info_table"
					+ " ( " + BabyPhotoInfoModel.COLUMN_NAME[1] + " ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_photoinfoyear ON "
					+ "baby_photo_info_table" + " ( "
					+ BabyPhotoInfoModel.COLUMN_NAME[6] + " ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_photoinfomonth ON "
					+ "baby_photo_info_table" + " ( "
					+ BabyPhotoInfoModel.COLUMN_NAME[7] + " ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_photo_time ON "
					+ "baby_photo_info_table" + " ( "
					+ BabyPhotoInfoModel.COLUMN_NAME[3] + " ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_classbatch_id ON class_batch_table"
					+ " ( " + ClassBatchModel.COLUMN_NAME[ClassBatchModel.CLASS_ID] + " ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_classbatch_time ON class_batch_table"
					+ " ( " + ClassBatchModel.COLUMN_NAME[ClassBatchModel.BATCH_TIME] + " ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_sender_id ON class_batch_table"
					+ " ( " + ClassBatchModel.COLUMN_NAME[ClassBatchModel.SENDER_ID] + " ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_commentabatch_id ON "
					+ "batch_comment_table" + " ( "
					+ BatchCommentModel.COLUMN_NAME[1] + " ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_comment_id ON batch_comment_table"
					+ " ( " + BatchCommentModel.COLUMN_NAME[2] + " ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_classphoto_id ON "
					+ "batch_photo_table" + " ( "
					+ ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.PHOTO_ID] + " ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_batch_id ON batch_photo_table"
					+ " ( " + ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.BATCH_ID] + " ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_native_class_batchid ON "
					+ "batch_photo_table" + " ( "
					+ ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.NATIVE_CLASS_BATCHID] + " ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_classname_id ON class_name_table"
					+ " ( " + ClassNameModel.COLUMN_NAME[ClassNameModel.CLASS_ID] + " ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_card_id ON card_table"
					+ " ( " + CardInfoModel.COLUMN_NAME[1] + " ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_school_id ON school_list_table"
					+ " ( " + SchoolListModel.COLUMN_NAME[SchoolListModel.SCHOOL_ID] + " ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_msg_id ON system_message_table"
					+ " ( " + SysMessageModel.COLUMN_NAME[SysMessageModel.SYS_MSG_ID] + " ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_contact_school_id ON "
					+ "contact_school_table" + " ( "
					+ ContactSchoolModel.COLUMN_NAME[ContactSchoolModel.SCHOOL_ID] + " ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_class_id ON contact_class_table"
					+ " ( " + ContactClassModel.COLUMN_NAME[ContactClassModel.CLASS_ID] + " ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_contact_user_id ON contact_user_table"
					+ " ( " + ContactUserModelV2.COLUMN_NAME[ContactUserModelV2.USER_ID] + " ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_contact_channel_id ON contact_channel_table"
					+ " ( " + ContactChannelModel.COLUMN_NAME[ContactChannelModel.CHANNEL_ID] + " ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_channel_update_id ON channel_update_table"
					+ " ( " + ChannelUpdateModel.COLUMN_NAME[2] + " ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_message_school_id ON message_school_table"
					+ " ( " + MessageSchoolModel.COLUMN_NAME[MessageSchoolModel.SCHOOL_ID] + " ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_kq_card_school_id ON kq_card_school_table"
					+ " ( " + KqCardSchoolModel.COLUMN_NAME[KqCardSchoolModel.SCHOOL_ID] + " ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_downloadId ON download_file_table"
					+ " ( " + DownloadFileModel.COLUMN_NAME[DownloadFileModel.DOWNLOAD_ID] + " ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_oss_upload_id ON oss_upload_table"
					+ " ( " + Material.COLUMN_NAME[Material.REQUEST_ID] + " ) ");
			
			// Without this mark, endTransaction in finally rolls back every statement above.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			// Wrapping in RuntimeException lets the checked cause escape onCreate, whose signature
			// declares none, and aborts the database open.
			throw new RuntimeException(e);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * @return 数据库表名的列表
	 */
	public static String[] getTableNames() {
		// Must list every table onCreate creates. onUpgrade's default branch drops these names and
		// then calls onCreate, so a table missing here would survive the wipe with its old schema.
		return new String[] { "roster_table", "roster_group_table",
				"chat_log_table", "chat_mix_table", "baby_year_table",
				"baby_photo_info_table", "class_batch_table",
				"batch_comment_table", "batch_photo_table",
				"class_name_table", "school_list_table", "card_table",
				"system_message_table", "contact_school_table",
				"contact_class_table", "contact_user_table",
				"contact_channel_table", "channel_update_table",
				"message_school_table", "kq_card_school_table", 
				"download_file_table", "oss_upload_table" };
	}
	
	/**
	 * @return 需要清空的数据库表名
	 */
	public static String[] getClearTableNames() {
		// Subset of getTableNames: 15 of the 22 tables. chat_log_table, baby_year_table,
		// baby_photo_info_table, school_list_table, system_message_table, download_file_table and
		// oss_upload_table are left out.
		return new String[] { "roster_table", "roster_group_table",
				"chat_mix_table", "class_batch_table",
				"batch_comment_table", "batch_photo_table",
				"class_name_table", "card_table", 
				"contact_school_table", "contact_class_table", 
				"contact_user_table", "contact_channel_table", 
				"channel_update_table", "message_school_table", "kq_card_school_table" };
	}

	@Override
	/**
	 * This method is only called when a version change is detected for your database.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The whole migration is one transaction, so a failing step rolls back all earlier steps
		// and the stored version is not raised.
		db.beginTransaction();
		try {
			// The cases have no break, so control enters at the stored version and falls through
			// every later case. Example: oldVersion 20 runs the steps for 20, 21 and 22 and stops
			// at the break. Any version other than 12 to 22 goes to default and rebuilds
			// everything.
			switch (oldVersion) {
			// Tables first added at this version are created with their index; later steps alter
			// tables created here, so the order of cases matters.
			case 12:
				db.execSQL(SysMessageModel.CREATE_SQL);
				db.execSQL("CREATE INDEX IF NOT EXISTS idx_msg_id ON system_message_table"
						+ " ( " + SysMessageModel.COLUMN_NAME[SysMessageModel.SYS_MSG_ID] + " ) ");
			case 13:
				Log.e("DBadapter",
						"-------------------------------SysMessageModel表里有没有from_id字段----------"
								+ SqlUtil.checkColumnExist(db, "system_message_table", "from_id"));
				// ALTER TABLE ADD COLUMN fails if the column already exists. The existence check
				// lets this step run on a database that already has the column, for example one
				// created by a newer onCreate.
				if (!SqlUtil.checkColumnExist(db, "system_message_table", "from_id")) {
					Log.e("DBadapter", "-------------------------------DBadapter升级----------"
							+ "ALTER TABLE 'system_message_table' ADD COLUMN 'from_id' INT default '0'");
					db.execSQL("ALTER TABLE 'system_message_table' ADD COLUMN 'from_id' INT default '0'");
				}
			case 14:
				// Creates the four contact tables with their lookup indexes for databases older
				// than 15, where they do not exist yet.
				db.execSQL(ContactSchoolModel.CREATE_SQL);
				db.execSQL("CREATE INDEX IF NOT EXISTS idx_contact_school_id ON "
						+ "contact_school_table" + " ( "
						+ ContactSchoolModel.COLUMN_NAME[ContactSchoolModel.SCHOOL_ID] + " ) ");
				db.execSQL(ContactClassModel.CREATE_SQL);
				db.execSQL("CREATE INDEX IF NOT EXISTS idx_class_id ON "
						+ "contact_class_table" + " ( "
						+ ContactClassModel.COLUMN_NAME[ContactClassModel.CLASS_ID] + " ) ");
				db.execSQL(ContactUserModelV2.CREATE_SQL);
				db.execSQL("CREATE INDEX IF NOT EXISTS idx_contact_user_id ON "
						+ "contact_user_table" + " ( "
						+ ContactUserModelV2.COLUMN_NAME[ContactUserModelV2.USER_ID] + " ) ");
				db.execSQL(ContactChannelModel.CREATE_SQL);
				db.execSQL("CREATE INDEX IF NOT EXISTS idx_contact_channel_id ON "
						+ "contact_channel_table" + " ( "
						+ ContactChannelModel.COLUMN_NAME[ContactChannelModel.CHANNEL_ID] + " ) ");
			case 15:
				// Each column is checked separately here, so a database missing only one of the
				// two still gets it.
				if (!SqlUtil.checkColumnExist(db, "class_batch_table", "batch_privileges")) {
					db.execSQL("ALTER TABLE 'class_batch_table' ADD COLUMN 'batch_privileges' INT default '0'");
				}
				if (!SqlUtil.checkColumnExist(db, "card_table", "studentId")) {
					db.execSQL("ALTER TABLE 'card_table' ADD COLUMN 'studentId' INT default '0'");
				}
			case 16:
				db.execSQL(ChannelUpdateModel.CREATE_SQL);
				db.execSQL("CREATE INDEX IF NOT EXISTS idx_channel_update_id ON "
						+ "channel_update_table" + " ( "
						+ ChannelUpdateModel.COLUMN_NAME[2]
						+ " ) ");
				db.execSQL(MessageSchoolModel.CREATE_SQL);
				db.execSQL("CREATE INDEX IF NOT EXISTS idx_message_school_id ON "
						+ "message_school_table" + " ( "
						+ MessageSchoolModel.COLUMN_NAME[MessageSchoolModel.SCHOOL_ID] + " ) ");
				// Both columns are added only when neither exists. If just one of them is present,
				// neither ALTER runs and the missing column stays absent.
				if (!SqlUtil.checkColumnExist(db, "system_message_table", "user_icon")
						&& !SqlUtil.checkColumnExist(db, "system_message_table", "user_name")) {
					db.execSQL("ALTER TABLE 'system_message_table' ADD COLUMN 'user_icon' INT default '0'");
					Log.e("DBadapter", "-------------------------------DBadapter升级----------"
							+ "ALTER TABLE 'system_message_table' ADD COLUMN 'user_icon' INT default '0'");
					db.execSQL("ALTER TABLE 'system_message_table' ADD COLUMN 'user_name' INT default ' '");
				}
			case 17:
				db.execSQL(KqCardSchoolModel.CREATE_SQL);
				db.execSQL("CREATE INDEX IF NOT EXISTS idx_kq_card_school_id ON "
						+ "kq_card_school_table" + " ( "
						+ KqCardSchoolModel.COLUMN_NAME[KqCardSchoolModel.SCHOOL_ID] + " ) ");
				if (!SqlUtil.checkColumnExist(db, "card_table", "schoolId")) {
					db.execSQL("ALTER TABLE 'card_table' ADD COLUMN 'schoolId' INT default '0'");
				}
				// Same pairing as above: the columns are added together only when both are missing
				// from contact_user_table.
				if (!SqlUtil.checkColumnExist(db, "contact_user_table", "user_icon")
						&& !SqlUtil.checkColumnExist(db, "contact_user_table", "user_name")) {
					db.execSQL("ALTER TABLE 'contact_user_table' ADD COLUMN 'user_icon' INT default '0'");
					db.execSQL("ALTER TABLE 'contact_user_table' ADD COLUMN 'user_name' INT default ' '");
				}
			case 18:
				// The praise count and flag are added as a pair, and only when class_batch_table
				// has neither.
				if (!SqlUtil.checkColumnExist(db, "class_batch_table", "praise_number")
						&& !SqlUtil.checkColumnExist(db, "class_batch_table", "is_praise")) {
					db.execSQL("ALTER TABLE 'class_batch_table' ADD COLUMN 'praise_number' INT default '0'");
					db.execSQL("ALTER TABLE 'class_batch_table' ADD COLUMN 'is_praise' INT default '0'");
				}
			case 19:
				// The download table and its index arrive at this version. The photo-info columns
				// after it follow the both-missing rule.
				db.execSQL(DownloadFileModel.CREATE_SQL);
				db.execSQL("CREATE INDEX IF NOT EXISTS idx_downloadId ON "
						+ "download_file_table" + " ( "
						+ DownloadFileModel.COLUMN_NAME[DownloadFileModel.DOWNLOAD_ID] + " ) ");
				if (!SqlUtil.checkColumnExist(db, "baby_photo_info_table", "tipCnt")
						&& !SqlUtil.checkColumnExist(db, "baby_photo_info_table", "tipName")) {
					db.execSQL("ALTER TABLE 'baby_photo_info_table' ADD COLUMN 'tipCnt' INT default '0'");
					db.execSQL("ALTER TABLE 'baby_photo_info_table' ADD COLUMN 'tipName' INT default ' '");
				}
			case 20:
				// All three course columns must be absent for any of them to be added; if any one
				// exists, none of the three ALTERs run.
				if (!SqlUtil.checkColumnExist(db, "chat_log_table", "couse_id")
						&& !SqlUtil.checkColumnExist(db, "chat_log_table", "couse_price")
						&& !SqlUtil.checkColumnExist(db, "chat_log_table", "couse_url")) {
					db.execSQL("ALTER TABLE 'chat_log_table' ADD COLUMN 'couse_id' INT default ' '");
					db.execSQL("ALTER TABLE 'chat_log_table' ADD COLUMN 'couse_price' INT default ' '");
					db.execSQL("ALTER TABLE 'chat_log_table' ADD COLUMN 'couse_url' INT default ' '");
				}
			case 21:
				// Each table gets upload_url on its own check, so the two tables are upgraded
				// independently.
				if (!SqlUtil.checkColumnExist(db, "batch_photo_table", "upload_url")) {
					db.execSQL("ALTER TABLE 'batch_photo_table' ADD COLUMN 'upload_url' INT default ' '");
				}
				if (!SqlUtil.checkColumnExist(db, "baby_photo_info_table", "upload_url")) {
					db.execSQL("ALTER TABLE 'baby_photo_info_table' ADD COLUMN 'upload_url' INT default ' '");
				}
			case 22:
				// Last step before the current version. It creates the upload table and adds the
				// four voice columns to both photo tables, each guarded by its own existence
				// check.
				db.execSQL(Material.CREATE_SQL);
				db.execSQL("CREATE INDEX IF NOT EXISTS idx_oss_upload_id ON "
						+ "oss_upload_table" + " ( "
						+ Material.COLUMN_NAME[Material.REQUEST_ID] + " ) ");
				if (!SqlUtil.checkColumnExist(db, "batch_photo_table", "record_path")) {
					db.execSQL("ALTER TABLE 'batch_photo_table' ADD COLUMN 'record_path' INT default ' '");
				}
				if (!SqlUtil.checkColumnExist(db, "batch_photo_table", "voice_oss_path")) {
					db.execSQL("ALTER TABLE 'batch_photo_table' ADD COLUMN 'voice_oss_path' INT default ' '");
				}
				if (!SqlUtil.checkColumnExist(db, "batch_photo_table", "voice_service_path")) {
					db.execSQL("ALTER TABLE 'batch_photo_table' ADD COLUMN 'voice_service_path' INT default ' '");
				}
				if (!SqlUtil.checkColumnExist(db, "batch_photo_table", "voice_upload_success")) {
					db.execSQL("ALTER TABLE 'batch_photo_table' ADD COLUMN 'voice_upload_success' INT default '0'");
				}
				
				if (!SqlUtil.checkColumnExist(db, "baby_photo_info_table", "record_path")) {
					db.execSQL("ALTER TABLE 'baby_photo_info_table' ADD COLUMN 'record_path' INT default ' '");
				}
				if (!SqlUtil.checkColumnExist(db, "baby_photo_info_table", "voice_oss_path")) {
					db.execSQL("ALTER TABLE 'baby_photo_info_table' ADD COLUMN 'voice_oss_path' INT default ' '");
				}
				if (!SqlUtil.checkColumnExist(db, "baby_photo_info_table", "voice_service_path")) {
					db.execSQL("ALTER TABLE 'baby_photo_info_table' ADD COLUMN 'voice_service_path' INT default ' '");
				}
				if (!SqlUtil.checkColumnExist(db, "baby_photo_info_table", "voice_upload_success")) {
					db.execSQL("ALTER TABLE 'baby_photo_info_table' ADD COLUMN 'voice_upload_success' INT default '0'");
				}
				// Ends the fall-through so a successful migration never reaches the destructive
				// default branch. A new version's step belongs before this line.
				break;
			// Reached for stored versions below 12 or above 22, which have no migration path.
			// Local data is discarded and the schema is rebuilt from scratch.
			default:
				// SpUtils.clear runs before the tables are dropped. If a later statement throws,
				// the table changes roll back but this call has already happened.
				SpUtils.clear(HFApplication.getContext());
				String[] names = DbAdapter.getTableNames();
				for (String name : names) {
					if (name != "school_list_table") {
						db.execSQL("DROP TABLE IF EXISTS " + name);
						Log.e("DBadapter", "-------------------" + name);
					}
				}
				// 创建新的表结构
				onCreate(db);
				db.setTransactionSuccessful();
				// Returning here skips the shared setTransactionSuccessful below, but the finally
				// block still runs endTransaction.
				return;
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrowing makes the open fail, so the framework keeps the old version number and
			// retries the upgrade on the next open.
			throw new RuntimeException(e);
		} finally {
			db.endTransaction();
		}
	}
	

	public DbAdapter openWriteable() {
		// Replaces any handle stored by an earlier open call. Returning this lets callers chain an
		// open call with a query or write.
		db = getWritableDatabase();
		return this;
	}

	public DbAdapter openReadable() {
		// SQLiteOpenHelper may still return a writable handle here. It only falls back to
		// read-only when the database cannot be opened for writing.
		db = getReadableDatabase();
		return this;
	}

	@Override
	public void close() {
		// Closes only the handle from the last open call; if neither open method has run, this
		// does nothing.
		if (db != null) {
			db.close();
		}
	}

	public Cursor query(boolean distinct, String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
		// Passes the arguments straight to SQLiteDatabase. Values in selectionArgs are bound in
		// place of the "?" marks in selection rather than pasted into the SQL, and the caller must
		// close the returned Cursor.
		return db.query(distinct, table, columns, selection, selectionArgs, groupBy, having,
				orderBy, limit);
	}

	public Cursor rawQuery(String sql, String[] args) {
		// args fill the "?" placeholders in sql in order; null is allowed when the statement has
		// none.
		return db.rawQuery(sql, args);
	}

	public boolean delete(String table, String whereClause, String[] whereArgs) {
		int num = db.delete(table, whereClause, whereArgs);
		// Turns the affected-row count into success: true when at least one row was removed, false
		// when the where clause matched nothing.
		return num > 0 ? true : false;
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		// Returns the new row id, or -1 when the insert fails (for example on a constraint
		// violation) instead of throwing.
		return db.insert(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		// Returns how many rows matched whereClause and were changed; zero means nothing matched.
		return db.update(table, values, whereClause, whereArgs);
	}

}
