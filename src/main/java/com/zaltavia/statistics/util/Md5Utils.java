package com.zaltavia.statistics.util;

/**
 * Upper-case hex MD5, as the app's org.brivirel.mockup.util.Md5Utils gives it.
 */
public class Md5Utils {

	public static String md5(String str) {
		// Delegates without change, so both classes give the same digest for the same input.
		return org.brivirel.mockup.util.Md5Utils.md5(str);
	}
}
