/*
 * Two public entry points build a request body, either form fields or a JSON object, and hand it
 * to post. post opens one connection, writes the body in UTF-8 and reads the whole reply before it
 * disconnects. Both callers catch any exception from encoding or I/O, print it and return an empty
 * string.
 */
package com.talsato.httpconnection;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Blocking POSTs to the web API. The reply body comes back as it is, newlines kept; a failure
 * gives "" and never a checked exception.
 */
public class RequestManager {

	public static String sendPost(String url, HashMap<String, String> params) {
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (body.length() > 0)
					body.append('&');
				// Keys and values are URL-encoded and joined with '&', in the HashMap's iteration
				// order. A null value is sent as an empty field, so {a: null, b: "x y"} gives a=
				// and b=x+y.
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
			}
			return post(url, "application/x-www-form-urlencoded; charset=UTF-8", body.toString());
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String sendJson(String url, JSONObject json) {
		try {
			return post(url, "application/json; charset=UTF-8", json.toString());
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static String post(String url, String contentType, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(60000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// A status of 400 or above reads the error stream, so the server's error body is still
			// returned. That stream may be null; the loop is then skipped and "" results.
			InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; in != null && (n = in.read(buffer)) != -1; )
				reply.write(buffer, 0, n);
			return reply.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
