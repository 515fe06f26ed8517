/*
 * Sends HTTP requests through HttpURLConnection and returns the response body. sendPost writes the
 * encoded parameters as the request body, sendGet appends them to the URL, and download keeps the
 * raw bytes. Every call goes through open, which sets 15-second connect and read timeouts, and
 * then read, which drains the response and disconnects. For error statuses getInputStream throws
 * an IOException, which reaches the caller.
 */
package com.GardeLia.handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Plain HTTP calls: form-encoded POST, GET with a query string, and a byte download.
 */
public class HttpHandler {

	public static String sendPost(String url, HashMap<String, String> params) throws IOException {
		HttpURLConnection conn = open(url);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		// URLEncoder output is plain ASCII, so these UTF-8 bytes match the declared charset
		// exactly.
		out.write(encode(params).getBytes("UTF-8"));
		out.close();
		return new String(read(conn), "UTF-8");
	}

	public static String sendGet(String url, HashMap<String, String> params) throws IOException {
		String query = encode(params);
		if (query.length() > 0) {
			url += (url.contains("?") ? "&" : "?") + query;
		}
		return new String(read(open(url)), "UTF-8");
	}

	public static byte[] download(String url) throws IOException {
		return read(open(url));
	}

	// A null value is sent empty.
	private static String encode(HashMap<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			// HashMap iteration order is unspecified, so the parameter order can differ from the
			// order they were put in.
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// URLEncoder writes spaces as "+", which is the form-encoding convention.
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
				if (e.getValue() != null) {
					sb.append(URLEncoder.encode(e.getValue(), "UTF-8"));
				}
			}
		}
		return sb.toString();
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		return conn;
	}

	private static byte[] read(HttpURLConnection conn) throws IOException {
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			in.close();
			return bos.toByteArray();
		} finally {
			// The disconnect runs in finally, so the connection is released even when reading
			// throws.
			conn.disconnect();
		}
	}
}
