/*
 * Stores class ids and names in class_name_table. There are two write paths. addClassNameList
 * inserts each model without checking, while updateAndAddClass uses isInClassNameTable to update
 * an existing class id or insert a new one. Reads return either the whole table as a list or one
 * model by id, and a missing id yields a blank model. deleteClass and deleteAllClassName run the
 * same unfiltered delete, so either one clears the table.
 */
package com.evtenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evtenor.dao.model.ClassNameModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级名称数据库操作
 */
public class ClassNameDao extends AbstractDao {

	public ClassNameDao(Context context) {
		super(context);
	}

	@Override
	String getTableName() {
		return "class_name_table";
	}

	/**
	 * 获得班级列表
	 */
	public List<ClassNameModel> getClassNameList() {
		Cursor cursor = null;
		try {
			openReadableDB();
			List<ClassNameModel> nameModels = new ArrayList<ClassNameModel>();

			cursor = query("select * from class_name_table");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ClassNameModel nameModel = createClassNameModel(cursor);
					nameModels.add(nameModel);
				}
			}

			// An empty table gives an empty list, but an exception returns null instead.
			return nameModels;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(cursor);
		}

		return null;
	}

	private ClassNameModel createClassNameModel(Cursor cursor) {
		// A failed column read is caught, and the model keeps only the fields set before the
		// failure.
		ClassNameModel nameModel = new ClassNameModel();
		try {
			nameModel.setClassId(cursor.getInt(cursor.getColumnIndex(ClassNameModel.COLUMN_NAME[ClassNameModel.CLASS_ID])));
			nameModel.setClassName(cursor.getString(cursor.getColumnIndex(ClassNameModel.COLUMN_NAME[ClassNameModel.CLASS_NAME])));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nameModel;
	}

	/**
	 * 插入多条记录
	 * 
	 * @param nameModels
	 */
	public void addClassNameList(List<ClassNameModel> nameModels) {
		if (nameModels != null && nameModels.size() > 0) {
			try {
				// The try wraps the loop, so an exception stops the remaining inserts in the list.
				openWritableDB();
				for (ClassNameModel nameModel : nameModels) {
					// There is no existence check here. Use updateAndAddClass when the class id
					// may already be stored.
					insert("class_name_table", null, buildContentValues(nameModel));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 根据classId获得班级信息
	 * 
	 * @param classId
	 */
	public ClassNameModel getClassModle(int classId) {
		Cursor cursor = null;
		try {
			openReadableDB();
			// A missing class id returns this blank model, not null. If several rows match, the
			// last one is kept.
			ClassNameModel nameModel = new ClassNameModel();
			cursor = query("select * from class_name_table where " + ClassNameModel.COLUMN_NAME[ClassNameModel.CLASS_ID] + "=" + classId);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					nameModel = createClassNameModel(cursor);
				}
			}
			return nameModel;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(cursor);
		}

		return null;
	}

	/**
	 * 更新或添加班级
	 * 
	 * @param nameModel
	 */
	public void updateAndAddClass(ClassNameModel nameModel) {

		if (nameModel == null) {
			return;
		}
		try {
			openWritableDB();

			ContentValues cv = buildContentValues(nameModel);
			// The update is matched on the class id column, and the insert is used only when the
			// lookup finds no row for that id.
			if (isInClassNameTable(nameModel.getClassId())) {
				update("class_name_table", cv, ClassNameModel.COLUMN_NAME[ClassNameModel.CLASS_ID] + "= ?", new String[] { String.valueOf(nameModel.getClassId()) });
			} else {
				insert("class_name_table", null, cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 构建需要插入数据库的value
	 * 
	 * @param nameModel
	 */
	private ContentValues buildContentValues(ClassNameModel nameModel) {
		ContentValues cv = new ContentValues();
		cv.put(ClassNameModel.COLUMN_NAME[ClassNameModel.CLASS_ID], nameModel.getClassId());
		cv.put(ClassNameModel.COLUMN_NAME[ClassNameModel.CLASS_NAME], nameModel.getClassName());
		return cv;
	}

	/**
	 * 判断当前班级是否存在
	 * 
	 * @param classId
	 */
	public boolean isInClassNameTable(int classId) {
		boolean flag = false;
		Cursor cursor = null;
		try {
			openReadableDB();
			cursor = query(buildQuerySql(classId));
			if (checkCursorAvaible(cursor)) {
				if (cursor.moveToFirst()) {
					flag = true;
				}
			}
		} catch (Exception e) {
			closeDb(cursor);
			e.printStackTrace();
		} finally {
			closeDb(cursor);
		}
		return flag;
	}

	/**
	 * 根据classId构建查询语句
	 * 
	 * @param classId
	 */
	private String buildQuerySql(int classId) {
		// classId is an int concatenated into the SQL, so no escaping is needed.
		return "select * from class_name_table where " + ClassNameModel.COLUMN_NAME[ClassNameModel.CLASS_ID] + "=" + classId;
	}

	private boolean checkCursorAvaible(Cursor cursor) {
		if (cursor == null || cursor.getCount() <= 0 || cursor.isClosed()) {
			return false;
		}
		return true;
	}

	public boolean deleteClass() {
		boolean result = false;
		try {

			openWritableDB();
			// A null where clause removes every row, the same as deleteAllClassName.
			result = delete("class_name_table", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public boolean deleteAllClassName() {
		boolean result = false;
		try {
			openWritableDB();
			result = delete("class_name_table", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
