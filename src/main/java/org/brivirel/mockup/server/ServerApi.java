/*
 * Chooses the endpoint URL: the test one when a marker file sits at the external storage root, the
 * production one otherwise. A system property can replace either default.
 */
package org.brivirel.mockup.server;

import android.os.Environment;

import java.io.File;

public class ServerApi {
	/**
	 * Checked once at class load, so a marker added or removed later takes effect only after a
	 * process restart.
	 */
	public static final boolean IS_TEST = new File(Environment.getExternalStorageDirectory()
			+ "/Amigo_AgileApp123456").exists();
	// 测试地址
	public static final String TEST = System.getProperty("agileapp.server.test", "http://test.api-host.example/vendorApi.php");
	// 正式地址
	public static final String PRODUCT = System.getProperty("agileapp.server.product", "http://prod.api-host.example/vendorApi.php");

	public static final String RPK_DETAIL = "";
	
	public static  String getServerUrl() {
		String serverUrl;
		if (IS_TEST) {
			serverUrl = TEST;
		} else {
			serverUrl = PRODUCT;
		}

		return serverUrl;
	}
}
