/*
 * Stand-in for the com.txr codec library's DigestUtils: MD5 as lower-case hex, handed on to the JDK.
 */
package com.txr.codec.digest;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {

	public static String md5Hex(String data) {
		return md5Hex(data.getBytes(StandardCharsets.UTF_8));
	}

	public static String md5Hex(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
