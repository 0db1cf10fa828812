/*
 * Base for the improvement-plan checkers: subclasses supply readImprovementState, and
 * checkImprovement turns any exception from it into a logged false.
 */
package com.zaltavia.statistics.core;

import android.content.Context;

import com.zaltavia.statistics.util.SdkLogger;

public abstract class ImprovementChecker {
	protected Context context;
	public ImprovementChecker(Context context){
		this.context = context;
	}
	protected abstract boolean readImprovementState();
	public boolean checkImprovement(){
		boolean result;
		try {
			result = this.readImprovementState();
		} catch (Exception e) {
			SdkLogger.logErrorTrace(e);
			result = false;
		}
		return result;
	}
}
