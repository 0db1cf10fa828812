/*
 * Turns the raw body of a config response into a ConfigData. parse reads the whole stream, runs it
 * through Rc4Cipher, then gunzips it and walks the result as a fixed 23-byte record. Each private
 * reader copies its slice at the given index and converts it with ByteUtils.bytesToInt. The stream
 * is closed whether or not parsing succeeds.
 */
package com.zaltavia.statistics.config;

import com.zaltavia.statistics.util.ByteUtils;
import com.zaltavia.statistics.util.CommonUtils;
import com.zaltavia.statistics.util.GzipUtils;
import com.zaltavia.statistics.util.HttpUtils;
import com.zaltavia.statistics.util.Rc4Cipher;

import java.io.InputStream;

/**
 * 配置文件解析类
 */
public class ConfigParser {

	/**
	 * 解析配置数据
	 */
	public static ConfigData parse(InputStream inputStream) throws Exception {
		ConfigData configData = new ConfigData();
		try {
			// 读数据，解密并解压缩
			byte[] bytes = HttpUtils.readBytes(inputStream);
			// Decrypt first, then decompress; swapping the steps would hand ciphertext to the gzip
			// reader.
			bytes = Rc4Cipher.crypt(bytes);
			bytes = GzipUtils.decompress(bytes);

			// Offsets: version 0, wifi min 1-4, wifi max 5-8, mobile min 9-12, gprs max 13-16, max
			// database 17, table max 18-19, app event count 20-21, activity flag 22.
			int index = 0;
			// 版本号(1个字节)
			readVersion(bytes, index, configData);
			// Each increment must equal the width the preceding reader copies, or every later
			// field shifts.
			index++;

			// WiFi下单次批量上传的最小流量
			readWifiMinFlow(bytes, index, configData);
			index += 4;
			// WiFi下单次批量上传数据量的最大值
			readWifiMaxSize(bytes, index, configData);
			index += 4;

			// 2G/3G下单次批量上传的最小流量
			readMobileMinFlow(bytes, index, configData);
			index += 4;

			// 2G/3G下单次批量上传数据量的最大值
			readGprsMaxSize(bytes, index, configData);
			index += 4;

			// 数据库最大存储数
			readMaxDatabase(bytes, index, configData);
			// In the payload, max database store comes before the table limit, as a single byte at
			// offset 17.
			index += 1;

			// 每个表中最大允许的数据数量
			readTableMaxNumber(bytes, index, configData);
			index += 2;

			// APP事件数量到达该值时检查上传
			readAppEventCount(bytes, index, configData);
			index += 2;

			// 是否启用activity统计
			readEnableActivity(bytes, index, configData);
		} finally {
			// Runs even when reading, decryption, decompression or a short payload throws; the
			// exception still propagates to the caller.
			CommonUtils.closeQuietly(inputStream);
		}

		return configData;
	}

	/**
	 * 读取版本号
	 */
	private static void readVersion(byte[] bytes, int index,
			ConfigData configData) {
		byte[] versionBytes = new byte[1];
		// If the decoded data ends before index plus the slice length, System.arraycopy throws
		// IndexOutOfBoundsException and parse returns nothing.
		System.arraycopy(bytes, index, versionBytes, 0, versionBytes.length);
		int version = ByteUtils.bytesToInt(versionBytes);
		configData.setVersion(version);
	}

	/**
	 * 最小WIFI上传流量
	 */
	private static void readWifiMinFlow(byte[] bytes, int index,
			ConfigData configData) {
		byte[] wifiMinFlowBytes = new byte[4];
		System.arraycopy(bytes, index, wifiMinFlowBytes, 0, 4);
		int wifiMinFlowUpload = ByteUtils.bytesToInt(wifiMinFlowBytes);
		configData.setWifiMinFlowUpload(wifiMinFlowUpload);
	}

	/**
	 * wifi最大上传流量
	 */
	private static void readWifiMaxSize(byte[] bytes, int index,
			ConfigData configData) {
		byte[] wifiMaxSizeBytes = new byte[4];
		System.arraycopy(bytes, index, wifiMaxSizeBytes, 0, 4);
		int wifiMaxUploadSize = ByteUtils.bytesToInt(wifiMaxSizeBytes);
		configData.setWifiMaxUploadSize(wifiMaxUploadSize);
	}

	/**
	 * 最小手机上传流量
	 */
	private static void readMobileMinFlow(byte[] bytes, int index,
			ConfigData configData) {
		byte[] mobileMinFlowBytes = new byte[4];
		System.arraycopy(bytes, index, mobileMinFlowBytes, 0, 4);
		int mobileMinFlowUpload = ByteUtils.bytesToInt(mobileMinFlowBytes);
		configData.setMobileMinFlowUpload(mobileMinFlowUpload);
	}

	/**
	 * GPRS最大上传流量
	 */
	private static void readGprsMaxSize(byte[] bytes, int index,
			ConfigData configData) {
		byte[] gprsMaxSize = new byte[4];
		System.arraycopy(bytes, index, gprsMaxSize, 0, 4);
		int gprsMaxUploadSize = ByteUtils.bytesToInt(gprsMaxSize);
		configData.setGprsMaxUploadSize(gprsMaxUploadSize);
	}

	/**
	 * 表最大数量
	 */
	private static void readTableMaxNumber(byte[] bytes, int index,
			ConfigData configData) {
		byte[] tableMaxNumber = new byte[2];
		System.arraycopy(bytes, index, tableMaxNumber, 0, 2);
		int tableMaxNum = ByteUtils.bytesToInt(tableMaxNumber);
		configData.setTableMaxNumber(tableMaxNum);
	}

	/**
	 * 数据库最大存储数
	 */
	private static void readMaxDatabase(byte[] bytes, int index,
			ConfigData configData) {
		byte[] maxDatabase = new byte[1];
		System.arraycopy(bytes, index, maxDatabase, 0, 1);
		int maxDatabaseStore = ByteUtils.bytesToInt(maxDatabase);
		configData.setMaxDatabaseStore(maxDatabaseStore);
	}

	/**
	 * 上传时检查APP事件数量
	 */
	private static void readAppEventCount(byte[] bytes, int index,
			ConfigData configData) {
		byte[] appEventCount = new byte[2];
		System.arraycopy(bytes, index, appEventCount, 0, 2);
		int appEventCountWhenCheckUpload = ByteUtils.bytesToInt(appEventCount);
		configData.setAppEventCountWhenCheckUpload(appEventCountWhenCheckUpload);
	}

	/**
	 * 是否启用activity统计
	 */
	private static void readEnableActivity(byte[] bytes, int index,
			ConfigData configData) {
		byte[] enableActivity = new byte[1];
		System.arraycopy(bytes, index, enableActivity, 0, 1);
		// This is the last field, at offset 22, so the decoded data must hold at least 23 bytes;
		// any trailing bytes are ignored.
		int enableStatisticsActivity = ByteUtils.bytesToInt(enableActivity);
		configData.setEnableStatisticsActivity(enableStatisticsActivity);
	}
}
