/*
 * String tests that accept null: emptiness, and a truth test where "TRUE" and "1" count but "yes"
 * does not.
 */
package cn.galrevel.next3.util;

public class StringUtils {

	/** True for null or "". */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** True for "true" (any case) or "1". */
	public static boolean isTrue(String str) {
		return "true".equalsIgnoreCase(str) || "1".equals(str);
	}
}
