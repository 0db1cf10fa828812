package org.brivirel.mockup.util;

public class HexUtils {

	/**
	 * Lower-case hex of the bytes.
	 */
	public static String encodeHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			// The mask keeps a negative byte to two digits: -85 gives ab, not ffffffab.
			String hex = Integer.toHexString(0xFF & bytes[i]);
			// A value below 16, such as 5, gets a leading zero and becomes 05.
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString();
	}

}
