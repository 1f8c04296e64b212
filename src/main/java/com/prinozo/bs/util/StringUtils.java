/*
 * Hashes a string's UTF-8 bytes with MD5 into hex text.
 */
package com.prinozo.bs.util;

import java.security.MessageDigest;

public class StringUtils {

	/**
	 * @return 32位小写十六进制的MD5值
	 */
	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// OR-ing 0x100 forces three hex digits and substring drops the first: byte 0x0a
				// gives "10a", then "0a".
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
