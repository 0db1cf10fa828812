/*
 * Queries the customer-service content provider's improvement URI and reads the state column of
 * the first row. Exactly Y means enabled; any other value, or null, means disabled. With no row or
 * a failed query it throws after closing the cursor. checkImprovementEnabled, like the base
 * checkImprovement, logs that exception and returns false.
 */
package com.zaltavia.statistics.core;

import android.content.Context;
import android.database.Cursor;

import com.zaltavia.statistics.util.CursorUtils;
import com.zaltavia.statistics.util.SdkLogger;

public class ProviderImprovementChecker extends ImprovementChecker{

	private static final String logTag = ProviderImprovementChecker.class.getSimpleName();
	public ProviderImprovementChecker(Context context) {
		super(context);
	}

	public boolean checkImprovementEnabled() {
		boolean result;
		try {
			result = this.readImprovementState();
		} catch (Exception e) {
			SdkLogger.logErrorTrace(e);
			result = false;
		}
		return result;
	}
	
	@Override
	protected boolean readImprovementState() {
		final String stateUri = "content://com.obtatec.gncustomerservice/improvement";
		final String stateColumn = "state";
		final String stateOpen = "Y";
		Cursor cursor = null;

		try {
			cursor = CursorUtils.queryUri(stateUri, this.context);
			if (CursorUtils.moveToFirstRow(cursor)) {
				String state = CursorUtils.getStringByColumn(cursor, stateColumn);
				SdkLogger.logWarnForced(SdkLogger.buildCallerLabel("getImprovementStateFromCustomerServiceProvider") + "用户体验计划开关状态 = " + state);
				return stateOpen.equals(state);
			}
		} catch (Exception e) {
			SdkLogger.logErrorTrace(e);
		} finally {
			// Runs before the return and before the throw, so the cursor is closed on every path.
			CursorUtils.closeCursor(cursor);
		}
		throw new RuntimeException("can not get state from customer provider");
	}
}
