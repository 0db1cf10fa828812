/*
 * Produces uppercase hex MD5 strings for a string or a file. A file is read through DigestUtils's
 * stream digest inside a buffered stream that is closed in finally whenever it was opened.
 */
package org.brivirel.mockup.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

	/**
	 * Hashes bytes in the platform default charset, so non-ASCII input can differ from
	 * DigestUtils.md5(String), which uses UTF-8. Without MD5, the input comes back unchanged.
	 */
	public static String md5(String str) {

		// 获取MD5算法生成器
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("md5");
			// 产生字符的md5编码
			return toHex(md.digest(str.getBytes()));

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Maps each signed byte to 0 to 255 and pads to two digits: byte -1 becomes 255, then 'ff',
	 * then 'FF'; byte 10 becomes '0a', then '0A'.
	 */
	public static String toHex(byte[] b) {
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			int value = b[i];
			if (value < 0) {
				value += 256;
			}
			if (value < 16) {
				hex.append("0");
			}
			hex.append(Integer.toHexString(value));
		}
		return hex.toString().toUpperCase();
	}

	// 计算文件的md5值
	public static String fileMd5(File file) {

		// Stays null if the file cannot be opened or read.
		String value = null;

		BufferedInputStream bis = null;

		try {
			bis = new BufferedInputStream(new FileInputStream(file));
			value = DigestUtils.md5(bis);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return value;
	}

}
