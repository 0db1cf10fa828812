package com.zaltavia.statistics.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

	public static String md5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("md5");
			return toHex(md.digest(str.getBytes()));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return str;
	}

	public static String toHex(byte[] b) {
		StringBuffer strEncrypt = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			int value = b[i];
			if (value < 0) {
				value += 256;
			}
			if (value < 16) {
				strEncrypt.append("0");
			}
			strEncrypt.append(Integer.toHexString(value));
		}
		return strEncrypt.toString().toUpperCase();
	}
}
