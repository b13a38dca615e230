/*
 * Builds a GET URL from a parameter map and opens an HttpURLConnection with fixed timeouts. The
 * status, length and body stream come back in an HttpBean, and openUrl turns an error status into
 * an IOException.
 */
package cn.galrevel.next3.util;

import cn.galrevel.next3.bean.HttpBean;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Plain HTTP GET requests to the survey server, the parameters in the query.
 */
public class NetService {

	/**
	 * The reply's body; a status of 400 or more throws an IOException.
	 */
	public static InputStream openUrl(String url, HashMap<String, Object> params, String method) throws IOException {
		HttpBean bean = obtainHttpBean(url, params, method);
		// This check runs before returning, so callers of openUrl only ever get the body of a
		// status below 400.
		if (bean.code >= 400) {
			throw new IOException("HTTP " + bean.code + " from " + url);
		}
		return bean.inStream;
	}

	/**
	 * The reply's status, length and body (the error body for a status of 400 or more); the caller
	 * closes the stream. The callers' method is always "GET".
	 */
	public static HttpBean obtainHttpBean(String url, Map<String, ?> params, String method) throws IOException {
		String query = encode(params);
		if (query.length() > 0) {
			// When the URL already has a query, the parameters are joined with "&", e.g. "a?x=1"
			// plus {y:2} gives "a?x=1&y=2".
			url += (url.contains("?") ? "&" : "?") + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		HttpBean bean = new HttpBean();
		// getResponseCode sends the request and blocks until the reply arrives, so the connect and
		// read timeouts set above apply to it.
		bean.code = conn.getResponseCode();
		bean.contentLength = conn.getContentLength();
		bean.inStream = bean.code >= 400 ? conn.getErrorStream() : conn.getInputStream();
		return bean;
	}

	/**
	 * A null map gives an empty query, and a null value is sent as empty text, e.g. {k:null} gives
	 * "k=".
	 */
	static String encode(Map<String, ?> params) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, ?> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : String.valueOf(e.getValue()), "UTF-8"));
			}
		}
		return sb.toString();
	}
}
