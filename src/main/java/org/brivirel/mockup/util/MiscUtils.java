/*
 * Groups static helpers: cached app version lookups and APK install, device identifiers, a single
 * reused toast, and intents for opening a browser and starting activities. The IMEI lookup reads
 * and writes the shared storage obtained from StorageManager.
 */
package org.brivirel.mockup.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;

import org.brivirel.mockup.storage.StorageManager;

public class MiscUtils {
	
	private static final String IMEI_KEY = "imei";
	
	/**************************
	 * 版本信息
	 ***************************/
	public static class AppInfo {

		/**
		 * 0 and null mean not yet loaded; a failed lookup leaves them that way, so the next call
		 * tries again.
		 */
		private static int versionCode = 0;
		private static String versionName = null;

		/**
		 * 获取应用程序应得的版本名称
		 */
		

		public static String getVersionName(Context ctx) {
			if (versionName == null) {
				PackageManager pm = ctx.getPackageManager();
				String packageName = ctx.getPackageName();
				try {
					PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
					versionName = packageInfo.versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
			return versionName;
		}

		public static int getVersionCode(Context ctx) {
			if (versionCode == 0) {
				PackageManager pm = ctx.getPackageManager();
				String packageName = ctx.getPackageName();
				try {
					PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
					versionCode = packageInfo.versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
			return versionCode;
		}
		
		/**
		 * The authority must match a FileProvider declared in the manifest, and the file must lie
		 * under one of its paths, or getUriForFile throws IllegalArgumentException.
		 */
		public static void installApk(Context context, File file) {

			Intent intent = new Intent(Intent.ACTION_VIEW);
			// API 24 and later refuse a file URI here: the manifest's FileProvider gives a content URI.
			intent.setDataAndType(FileProvider.getUriForFile(context, "com.obtatec.agileapp.fileprovider", file),
					"application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 如果不加，报异常
			// Lets the installer read the provider's content URI.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			context.startActivity(intent);
		}
	}
	
	/*********************
	 * 手机信息
	 * 
	 ***********************/
	public static class DeviceInfo {
		
		/**
		 * Uses the stored value first. When it is empty, asks TelephonyManager, and a refused or
		 * empty answer is recorded as 'unknown'.
		 */
		public static String getImei(Context context) {
			StorageManager.Storage storage = StorageManager.getInstance().getStorage(context);
			
			String imei = storage.getString(IMEI_KEY);
			
			if(TextUtils.isEmpty(imei)) {
				
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				try {
					imei = tm.getDeviceId();
				} catch (SecurityException e) { // Android 10 and later, or no phone-state permission
					e.printStackTrace();
				}
				if (TextUtils.isEmpty(imei)) {
					imei = "unknown";
				}
				
				// Queued in the shared storage's editor; it reaches the preferences only when some
				// caller commits or applies that storage.
				storage.putString(IMEI_KEY, imei);
			}
			
			return imei;
			
		}

		public static String getModel() {
			return Build.MODEL;
		}

		public static String getBrand() {
			return Build.BRAND;
		}

		public static String getOsRelease() {
			return Build.VERSION.RELEASE;
		}

		public static String getSdkInt() {
			return Integer.toString(Build.VERSION.SDK_INT);
		}

		/**
		 * Gives the same value as getOsRelease.
		 */
		public static String getOsVersion() {
			return android.os.Build.VERSION.RELEASE;
		}

		public static String getAndroidId(Context context) {
			return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}

		public static String getSerial() {
			return android.os.Build.SERIAL;
		}

		public static String getMacAddress(Context context) {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			return info.getMacAddress();
		}

	}
	

	// for ui
	/**
	 * 为使用一个 Toast 实例来轻松显示之前 show 的文本，节约内存以及方便更新文本显示，该工具类将 Toast 实例作为唯一实例进行管理
	 * 
	 */
	public static class ToastUtils {

		private static Toast toast;

		public static void show(Context context, int resId) {
			if (toast == null) {
				// The application context keeps the cached toast from holding on to an activity.
				toast = Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT);
			} else {
				toast.setText(resId);
			}
			toast.show();
		}
	}

	public static class BrowserUtils {
		/**
		 * Prefers the stock browser package; url must not be null, since Uri.parse throws on null.
		 */
		public static void openBrowser(Context context, String url) {
			Intent intent = new Intent("android.intent.action.VIEW");

			intent.addCategory("android.intent.category.BROWSABLE");
			intent.setPackage("com.android.browser");
			intent.setData(Uri.parse(url));
			// Without the stock browser, the system's choice of browser opens the link.
			if (intent.resolveActivity(context.getPackageManager()) == null) {
				intent.setPackage(null);
			}

			// Needed because the context may not be an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			context.startActivity(intent);
		}
	}
	
	public static class ActivityUtils {
		
		/**
		 * Unlike the other helpers here, this adds no NEW_TASK flag, so it expects an activity
		 * context.
		 */
		public static void startActivity(Context context, Class<?> clazz) {
			 
			Intent intent = new Intent();
			intent.setClass(context, clazz);
			context.startActivity(intent);
		}
		
		
	}
}
