/*
 * Turns text into a fixed 32-character lower-case hex MD5 digest, used as a cache file name.
 */
package com.jalrarix.core.http;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	// 32 lower-case hex digits of the MD5 of the UTF-8 bytes
	public static String GetMD5Code(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(Charset.forName("UTF-8")));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				// & 0xff makes a byte such as -1 print as ff instead of a sign-extended value.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
