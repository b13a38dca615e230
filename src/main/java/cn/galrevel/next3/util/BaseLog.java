package cn.galrevel.next3.util;

import android.util.Log;

import cn.galrevel.next3.global.Cnt;

import java.util.Arrays;

/**
 * The single-message methods write only when Cnt.IS_LOG is set; longInfo writes regardless.
 */
public class BaseLog {
	/**
	 * 日志标识
	 */
	public static final String LOG_TAG = "cn.galrevel.next3";

	private BaseLog(){};

	/**
	 * 分段打印出较长log文本
	 * 
	 * @param priority
	 * @param tag
	 * @param content
	 */
	public static void longInfo(int priority, String tag, String content) {
		// Under 1000 chars the text is printed whole.
		if(content.length() < 1000) {
			Log.println(priority, tag, content);
			return;
		}
		
		byte[] contentByte = content.getBytes();
		// Chunks are cut by bytes in the platform default charset, 4000 per line.
		int offset = 4000;
		if(offset >= contentByte.length) {
			Log.println(priority, tag, content);
			return;
		}
		
		int i = 1;
		while (offset < contentByte.length) {
			String contentTemp = cutStr(contentByte, offset);
			Log.println(priority, tag, String.format("分段打印(%s):%s", i, contentTemp));
			// Advances by the re-encoded length of the printed chunk, so the bytes dropped by
			// cutStr are printed in the next chunk.
			contentByte = Arrays.copyOfRange(contentByte, contentTemp
					.getBytes().length, contentByte.length);
			i++;
		}
		
		// The remainder goes out as the last numbered chunk.
		Log.println(priority, tag, String.format("分段打印(%s):%s", i, new String(contentByte)));
	}

	/**
	 * 截字符串
	 * 
	 * @param contentByte
	 * @param offset
	 * @return
	 */
	public static String cutStr(byte[] contentByte, int offset) {
		// Returns null for null bytes or an offset below 1.
		if (contentByte == null || offset < 1) {
			return null;
		}
		if(offset >= contentByte.length) {
			return new String(contentByte);
		}
		
		String contentTemp = new String(Arrays.copyOf(contentByte, offset));
		// The last char is dropped because the cut may split a multibyte char. For example, a cut
		// inside a 3-byte char leaves a broken char at the end.
		contentTemp = contentTemp.substring(0, contentTemp.length() - 1);
		return contentTemp;
	}

	/**
	 * VERBOSE日志：接收缺省的日志标识
	 * 
	 * @param message
	 *            日志消息
	 */
	public static final void v(String message) {
		v(LOG_TAG, message);
	}

	/**
	 * VERBOSE日志：指定日志标识
	 * 
	 * @param tag
	 *            日志标识
	 * @param message
	 *            日志消息
	 */
	public static final void v(String tag, String message) {
		if (Cnt.IS_LOG) {
			Log.v(tag, message);
		}
	}

	/**
	 * INFO日志：接收缺省的日志标识
	 * 
	 * @param message
	 *            日志消息
	 */
	public static final void i(String message) {
		i(LOG_TAG, message);
	}

	/**
	 * INFO日志：指定日志标识
	 * 
	 * @param tag
	 *            日志标识
	 * @param message
	 *            日志消息
	 */
	public static final void i(String tag, String message) {
		if (Cnt.IS_LOG) {
			Log.i(tag, message);
		}
	}

	/**
	 * DEBUG日志：接收缺省的日志标识
	 * 
	 * @param message
	 *            日志消息
	 */
	public static final void d(String message) {
		d(LOG_TAG, message);
	}

	/**
	 * DEBUG日志：指定日志标识
	 * 
	 * @param tag
	 *            日志标识
	 * @param message
	 *            日志消息
	 */
	public static final void d(String tag, String message) {
		if (Cnt.IS_LOG) {
			Log.d(tag, message);
		}
	}

	/**
	 * WARN日志：接收缺省的日志标识
	 * 
	 * @param message
	 *            日志消息
	 */
	public static final void w(String message) {
		w(LOG_TAG, message);
	}

	/**
	 * WARN日志：指定日志标识
	 * 
	 * @param tag
	 *            日志标识
	 * @param message
	 *            日志消息
	 */
	public static final void w(String tag, String message) {
		if (Cnt.IS_LOG) {
			Log.w(tag, message);
		}
	}

	/**
	 * ERROR日志：接收缺省的日志标识
	 * 
	 * @param message
	 *            日志消息
	 */
	public static final void e(String message) {
		e(LOG_TAG, message);
	}

	/**
	 * ERROR日志：指定日志标识
	 * 
	 * @param tag
	 *            日志标识
	 * @param message
	 *            日志消息
	 */
	public static final void e(String tag, String message) {
		if (Cnt.IS_LOG) {
			Log.e(tag, message);
		}
	}

}
