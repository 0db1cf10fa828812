/*
 * Creates, migrates and resets the four statistics tables for SQLiteOpenHelper. Creation runs each
 * event class's create statement, and a failure there drops all four tables. Upgrades add text
 * columns to every table in per-step transactions and then run onCreate. A downgrade drops
 * everything and recreates the tables, discarding stored rows.
 */
package com.obtatec.zaltavia.statistics.ota.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obtatec.zaltavia.statistics.ota.business.event.ActivityEvent;
import com.obtatec.zaltavia.statistics.ota.business.event.AppEvent;
import com.obtatec.zaltavia.statistics.ota.business.event.ExceptionEvent;
import com.obtatec.zaltavia.statistics.ota.business.event.SessionEvent;
import com.obtatec.zaltavia.statistics.ota.util.LogUtils;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String TAG = DatabaseHelper.class.getSimpleName();

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		try {
			sqLiteDatabase.execSQL(SessionEvent.getCreateTableSqlString());
			sqLiteDatabase.execSQL(ActivityEvent.getCreateTableSqlString());
			sqLiteDatabase.execSQL(AppEvent.getCreateTableSqlString());
			sqLiteDatabase.execSQL(ExceptionEvent.getCreateTableSqlString());
		} catch (Exception e) {
			LogUtils.logeForce(e);
			deleteAllTables(sqLiteDatabase);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		LogUtils.logd(TAG, LogUtils.getMethodName() + "oldVersion = " + oldVersion + " newVersion = " + newVersion);
		try {
			// Example: 1 to 2 runs only this step; 1 to 3 skips it and runs both steps below; 2 to
			// 3 runs only the second step.
			if (oldVersion == 1 && newVersion == 2) {
				execUpdateVersionOneToTwoSql(sqLiteDatabase);
			}
			
			if (oldVersion < 3 && newVersion == 3) {
				if (oldVersion < 2) {
					execUpdateVersionOneToTwoSql(sqLiteDatabase);
				}
				execUpdateVersionTwoToThreeSql(sqLiteDatabase);
			}
		} catch (Exception e) {
			LogUtils.logeForce(e);
			deleteAllTables(sqLiteDatabase);
		}
		
		// Runs after every upgrade, so tables dropped on a failed upgrade are built again from the
		// current create statements.
		onCreate(sqLiteDatabase);
	}
	
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtils.logd(TAG, LogUtils.getMethodName() + "oldVersion = " + oldVersion + " newVersion = " + newVersion);
		deleteAllTables(db);
		onCreate(db);
	}
	
	/**
	 * Uses DROP TABLE IF EXISTS, so tables that are already missing cause no error. Any other
	 * error stops the loop and is only logged.
	 */
	private void deleteAllTables(SQLiteDatabase sqLiteDatabase) {
		LogUtils.logd(TAG, "delete all tables");
		try {
			String[] tables = getTableArray();
			for (String tableName : tables) {
				String sql = "DROP TABLE IF EXISTS " + tableName;
				sqLiteDatabase.execSQL(sql);
			}
		} catch (Exception e) {
			LogUtils.logeForce(e);
		}
	}

	public String[] getTableArray() {
		return new String[] { DBFields.TB_NAME_ACTIVITY, DBFields.TB_NAME_APP_EVENT, DBFields.TB_NAME_ERROR_REPORT, DBFields.TB_NAME_SESSION };
	}
	
	/**
	 * Adds gps_info and address to all four tables in one transaction. If any ALTER fails, none of
	 * the additions are kept, and the error is logged rather than rethrown.
	 */
	private void execUpdateVersionTwoToThreeSql(SQLiteDatabase sqLiteDatabase) {
		try {
			sqLiteDatabase.beginTransaction();
			for (String tableName : getTableArray()) {
				String gpsAlter = getAddTextColumnSql(tableName, DBFields.GPS_INFO);
				String addressAlter = getAddTextColumnSql(tableName, DBFields.ADDRESS);
				sqLiteDatabase.execSQL(gpsAlter);
				sqLiteDatabase.execSQL(addressAlter);
			}
			sqLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.logeForce(e);
		} finally {
			sqLiteDatabase.endTransaction();
		}
	}

	/**
	 * Same pattern for wifi_hot_spot_mac and base_station_info, the version 1 to 2 columns.
	 */
	private void execUpdateVersionOneToTwoSql(SQLiteDatabase sqLiteDatabase) {
		try {
			sqLiteDatabase.beginTransaction();
			for (String tableName : getTableArray()) {
				String wifiSpotMacAlter = getAddTextColumnSql(tableName, DBFields.WIFI_HOT_SPOT_MAC);
				String baseStationInfoAlter = getAddTextColumnSql(
						tableName, DBFields.BASE_STATION_INFO);
				sqLiteDatabase.execSQL(wifiSpotMacAlter);
				sqLiteDatabase.execSQL(baseStationInfoAlter);
			}
			sqLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.logeForce(e);
		} finally {
			sqLiteDatabase.endTransaction();
		}
	}

	private String getAddTextColumnSql(String tableName, String newColumName) {
		return getAddOneColumnSql(tableName, newColumName, " TEXT;");
	}

	/**
	 * Example: session, gps_info and " TEXT;" give ALTER TABLE 'session' ADD COLUMN 'gps_info'
	 * TEXT;
	 */
	private String getAddOneColumnSql(String tableName, String newColumName, String columnType) {
		return "ALTER TABLE '" + tableName + "' ADD COLUMN '" + newColumName + "'" + columnType;
	}
}
