/*
 * Sends each request through open, which applies the dm.server override, sets the timeouts and
 * records the connection in a shared set. read returns the body only on HTTP 200. close, in each
 * finally, removes the connection from the set and disconnects it. destroy can disconnect whatever
 * is still in the set from another thread; a request cut off this way throws inside its try and
 * answers null.
 */
package com.doodlemobile.gamecenter.net;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.NameValuePair;

/**
 * The platform's requests to the feature server. Each answers null on any failure. When the system
 * property dm.server is set (such as http://127.0.0.1:8099), every request goes to that address in
 * place of its URL's own scheme, host and port.
 */
public class DHttpClient {
	private static final String TAG = "DHttpClient";
	/**
	 * Milliseconds, used for both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 15000;
	/**
	 * Synchronized because worker threads add and remove connections while destroy iterates. The
	 * iteration must also hold this set's lock, as destroy does.
	 */
	private static final Set<HttpURLConnection> connections = Collections
			.synchronizedSet(new HashSet<HttpURLConnection>());

	public static String post(String url, NameValuePair... params) {
		HttpURLConnection connection = null;
		try {
			StringBuilder body = new StringBuilder();
			// Builds a form body such as a=1&b=x+y. Names and values are URL-encoded as UTF-8, and
			// a null value is sent as empty, giving "key=".
			for (NameValuePair param : params) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
			}
			connection = open(url);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = connection.getOutputStream();
			os.write(body.toString().getBytes("UTF-8"));
			os.close();
			byte[] data = read(connection);
			// read gives null for a non-200 answer, and so does this method.
			return data == null ? null : new String(data, "UTF-8");
		} catch (Exception e) {
			Log.w(TAG, "post " + url + " failed: " + e);
			return null;
		} finally {
			close(connection);
		}
	}

	public static byte[] downloadImage(String url) {
		HttpURLConnection connection = null;
		try {
			connection = open(url);
			return read(connection);
		} catch (Exception e) {
			Log.w(TAG, "download " + url + " failed: " + e);
			return null;
		} finally {
			close(connection);
		}
	}

	/** Breaks off every request still running. */
	public static void destroy() {
		synchronized (connections) {
			for (HttpURLConnection connection : connections) {
				connection.disconnect();
			}
			connections.clear();
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		URL target = new URL(url);
		String server = System.getProperty("dm.server");
		if (server != null) {
			// getFile keeps the path and query, so a URL whose path is /list?x=1 is sent to the
			// dm.server value followed by /list?x=1.
			target = new URL(server + target.getFile());
		}
		HttpURLConnection connection = (HttpURLConnection) target.openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		connections.add(connection);
		return connection;
	}

	private static byte[] read(HttpURLConnection connection) throws IOException {
		// Any status other than 200 gives null rather than a body.
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return null;
		}
		InputStream is = connection.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Copies the stream in 4096-byte chunks until read returns -1 at the end.
		for (int n; (n = is.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		is.close();
		return out.toByteArray();
	}

	private static void close(HttpURLConnection connection) {
		if (connection != null) {
			connections.remove(connection);
			connection.disconnect();
		}
	}
}
