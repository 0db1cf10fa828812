/*
 * Chooses how an insert into a table is handled, from the table's current row count and the local
 * config. Session, event and exception tables share one rule: below the configured max table
 * number the insert goes through updateOldRecord, and at or above it the oldest row is replaced.
 * Activity inserts are refused outright while activity statistics are off. The config is fetched
 * again on every call.
 */
package com.obtatec.zaltavia.statistics.ota.data;

import android.content.Context;

import com.obtatec.zaltavia.statistics.ota.cfg.CfgObject;
import com.obtatec.zaltavia.statistics.ota.cfg.ConfigManager;

public class Rules {
	public static int getSessionInsertLimits(Context context, long count) {
		return getDefaultTableInsertLimits(context, count);
	}

	private static int getDefaultTableInsertLimits(Context context, long count) {
		return getDeletedLimits(count, getConfigObject(context).getMaxTableNumber());
	}

	private static CfgObject getConfigObject(Context context) {
		return ConfigManager.getInstance(context).getLocalCfg();
	}

	/**
	 * Example: with a max of 500, a count of 499 gives UPDATE_OLD_RECORD and 500 gives
	 * DELETE_OLDEST.
	 */
	private static int getDeletedLimits(long count, int maxTableNumber) {
		if (count >= maxTableNumber) {
			return InsertLimits.DELETE_OLDEST;
		} else {
			return InsertLimits.UPDATE_OLD_RECORD;
		}
	}

	public static int getEventInsertLimits(Context context, long count) {
		return getDefaultTableInsertLimits(context, count);
	}

	public static int getExceptionInsertLimits(Context context, long count) {
		return getDefaultTableInsertLimits(context, count);
	}

	public static int getActivityInsertLimits(Context context, long count) {
		if (isActivityStatisticsDisabled(context)) {
			return InsertLimits.NOT_ALLOWED;
		} else {
			return getDefaultTableInsertLimits(context, count);
		}
	}
	
	public static boolean isActivityStatisticsEnabled(Context context) {
		return getConfigObject(context).isStatisticsActivityEnabled();
	}
	
	public static boolean isActivityStatisticsDisabled(Context context) {
		return !isActivityStatisticsEnabled(context);
	}

	/**
	 * Policy codes matched in BaseTableOperator.tryInsert; Rules itself returns only
	 * UPDATE_OLD_RECORD, DELETE_OLDEST and NOT_ALLOWED.
	 */
	public static class InsertLimits {
		public static final int NORAML_INSERT = 1;
		public static final int UPDATE_OLD_RECORD = 2;
		public static final int DELETE_OLDEST = 3;
		public static final int NOT_ALLOWED = 4;
	}
}
