/*
 * Reads the user-improvement state from the "state" column of a content provider query. "Y" means
 * enabled, and any other value, null included, means disabled. If the query or read fails, the
 * method throws, and isUserImprovementSwitchHere turns that into false.
 */
package com.obtatec.zaltavia.statistics.ota.business;

import android.content.Context;
import android.database.Cursor;

import com.obtatec.zaltavia.statistics.ota.util.LogUtils;
import com.obtatec.zaltavia.statistics.ota.util.MyDatabaseUtils;

public class CustomProviderUserImproSwitch extends UserImprovementSwitch {
	private final static String TAG = CustomProviderUserImproSwitch.class.getSimpleName();
	public CustomProviderUserImproSwitch(Context context) {
		super(context);
	}

	@Override
	public boolean isUserImprovementSwitchHere() {
		try {
			getUserImprovementState();
		} catch (Exception e) {
			LogUtils.logeForce(e);
			return false;
		}
		return true;
	}

	@Override
	protected boolean getUserImprovementState() {
		Cursor cursor = null;
		final String CUSTOMER_STATISTICS_URI = "content://com.obtatec.gncustomerservice/improvement";
		try {
			cursor = MyDatabaseUtils.getSimpleCursor(CUSTOMER_STATISTICS_URI,mContext);
			String state = MyDatabaseUtils.getStringColumValue(cursor, "state");
			LogUtils.loge(TAG, LogUtils.getMethodName() + " state = " + state);
			if ("Y".equals(state)) {
				return 	true;
			} else {
				return false;
			}
		}  catch (final Exception e) {
			LogUtils.logeForce(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Reached only after the query or the column read threw and was logged. The cursor has
		// already been closed in finally.
		throw new RuntimeException("can not get state from customer provider");
	}

}
