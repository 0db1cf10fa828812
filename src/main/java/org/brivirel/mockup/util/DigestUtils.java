/*
 * Computes MD5 digests as hex text, either from a stream read to its end or from a string's UTF-8
 * bytes. The stream path takes a fresh MessageDigest, feeds it through a buffered update loop and
 * then finishes it, so each call uses its own digest object.
 */
package org.brivirel.mockup.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {
	
	private static final int BUFFER_SIZE = 1024;

	private static final String ALGORITHM_MD5 = "MD5";
	
	/**
	 * Returns a MD5 digest.
	 */
	public static String md5(InputStream data) throws IOException {
		return HexUtils.encodeHex(digestStream(data));
	}

	private static byte[] digestStream(InputStream data) throws IOException {
		return digest(newMd5Digest(), data);
	}

	private static byte[] digest(MessageDigest messageDigest, InputStream data) throws IOException {
		return updateDigest(messageDigest, data).digest();
	}

	/**
	 * Reads up to 1024 bytes at a time until read returns -1; a zero-byte read just loops again.
	 * The stream is left open for the caller to close.
	 */
	private static MessageDigest updateDigest(MessageDigest digest, InputStream data)
			throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		int read = data.read(buffer, 0, BUFFER_SIZE);

		while (read > -1) {
			digest.update(buffer, 0, read);
			read = data.read(buffer, 0, BUFFER_SIZE);
		}

		return digest;
	}

	private static MessageDigest newMd5Digest() {
		return getDigest(ALGORITHM_MD5);
	}

	private static MessageDigest getDigest(String algorithm) {
		try {
			return MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Unlike the stream version, a missing MD5 falls back to the string's hashCode in decimal, and
	 * an encoding failure returns null.
	 */
	public static String md5(String key) {
		String cacheKey = null;
		try {
			MessageDigest mDigest = MessageDigest.getInstance("MD5");
			mDigest.update(key.getBytes("UTF-8"));
			cacheKey = HexUtils.encodeHex(mDigest.digest());
		} catch (NoSuchAlgorithmException e) {
			cacheKey = String.valueOf(key.hashCode());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return cacheKey;
	}

	
}
