/*
 * Operates on the activity table, where the below-limit insert path reuses a row with the same app
 * id, name and occur time instead of adding a duplicate. Inserts are refused while activity
 * statistics are disabled.
 */
package com.obtatec.zaltavia.statistics.ota.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obtatec.zaltavia.statistics.ota.data.Rules;
import com.obtatec.zaltavia.statistics.ota.util.LogUtils;
import com.obtatec.zaltavia.statistics.ota.util.MyDatabaseUtils;

public class ActivityTableOperator extends BaseTableOperator {

	protected ActivityTableOperator(SQLiteDatabase writableDatabase) {
		super(DBFields.TB_NAME_ACTIVITY, writableDatabase);
	}
	
	/**
	 * Returns the matching row's id when one exists, the new row id otherwise, and -1 on any
	 * failure. Example: two records with the same app, name and occur time map to one row.
	 */
	@Override
	protected long updateOldRecord(ContentValues contentValues) {
		long newId = -1;
		String appId = contentValues.getAsString(DBFields.APP_ID);
		String name = contentValues.getAsString(DBFields.NAME);
		long occurTime = contentValues.getAsLong(DBFields.OCCUR_TIME);
		
		Cursor cursor = null;
		try {
			String selections = DBFields.APP_ID + " = ? AND "
					+ DBFields.NAME + " = ? AND "
					+ DBFields.OCCUR_TIME + " = ?";
			String[] selectionArgs = new String[] { appId, name, occurTime + "" };
			cursor = query(null, selections, selectionArgs, null, null, null);
			if (MyDatabaseUtils.isCursorHasRecords(cursor)) {
				newId = MyDatabaseUtils.getLongColumValue(cursor, DBFields.ID);
			} else {
				newId = insert(null, contentValues);
			}
		} catch (Exception e) {
			LogUtils.logeForce(e);
		} finally {
			MyDatabaseUtils.closeCursor(cursor);
		}
		return newId;
	}
	
	/**
	 * NOT_ALLOWED falls through tryInsert's switch, so nothing is written.
	 */
	@Override
	protected int getLimit(Context context, long count) {
		return Rules.getActivityInsertLimits(context, count);
	}
}
