/*
 * Reads a file whole into memory and returns its bytes Base64-encoded, and POSTs a body as
 * text/xml to a URL whose query string carries the given parameters. The two calls are independent
 * of each other. get64Bytes is static and lets read failures throw. upLoadPoint catches
 * IOException and reports every failure, including any status other than 200, by returning null. A
 * non-null result is the open response stream, which the caller must read and close.
 */
package cn.galrevel.next3.service;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The bytes of a feed file for the upload, and the upload of a location track.
 */
public class FileUpLoad {

	/**
	 * The feed file path/name, Base64 encoded.
	 */
	public static byte[] get64Bytes(String path, String name) throws IOException {
		InputStream in = new FileInputStream(new File(path, name));
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bo.write(buf, 0, n);
		}
		in.close();
		// NO_WRAP keeps the whole encoding on one line, with no newline inserted every 76
		// characters.
		return Base64.encode(bo.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * POSTs the data (a track XML) with the parameters in the query; the reply's body, or null when
	 * the request fails.
	 */
	public InputStream upLoadPoint(String url, HashMap<String, String> params, byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> e : params.entrySet()) {
				// The separator depends on sb's length, so '&' goes only between pairs, and a null
				// value is sent as an empty one: {a=1, b=null} gives a=1&b= in map iteration
				// order.
				sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
			// An existing query in url is extended with '&' instead of a second '?'.
			HttpURLConnection conn = (HttpURLConnection) new URL(
					url + (url.contains("?") ? "&" : "?") + sb).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			if (conn.getResponseCode() != 200) {
				return null;
			}
			return conn.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
