/*
 * Formats the current time with a given pattern, using a new SimpleDateFormat per call because
 * that class is not thread-safe.
 */
package cn.galrevel.next3.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/** The current time in the given SimpleDateFormat pattern. */
	public static String getNowTime(String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
	}
}
