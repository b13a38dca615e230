/*
 * Turns a password text into the lower-case hex form of its MD5 digest.
 */
package cn.galrevel.next3.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/**
	 * The MD5 hash of the password's UTF-8 bytes as 32 lower-case hex digits.
	 */
	public static String Md5Pwd(String pwd) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(pwd.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns a negative byte into 0 to 255, e.g. -1 into "ff", and
				// %02x keeps the leading zero, e.g. "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
