package com.norvivio.worldondemand.app2.util;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Fetches text from one URL over HttpURLConnection. Every failure (bad URL, network error,
 * time-out or non-2xx status) gives an empty string. Must not be used on the main thread.
 */
public class DownloadUtil {

	private static final String TAG = "DownloadUtil";
	private static final int TIMEOUT_MILLIS = 15000;
	private static final String CHARSET = "UTF-8";

	private final String url;

	public DownloadUtil(String url) {
		this.url = url;
	}

	/**
	 * GETs the URL and returns the body, or "" on failure.
	 */
	public String downloadStringContent() {
		HttpURLConnection connection = null;
		try {
			connection = openConnection();
			connection.setRequestMethod("GET");
			return readBody(connection);
		} catch (Exception e) {
			Logger.e(TAG, "GET failed: " + e);
			return "";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * POSTs the pairs form-encoded in UTF-8 and returns the body, or "" on failure.
	 */
	public String postDataAndGetStringResponse(List<NameValuePair> nameValuePairs) {
		HttpURLConnection connection = null;
		try {
			byte[] body = encodeForm(nameValuePairs).getBytes(CHARSET);
			connection = openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			return readBody(connection);
		} catch (Exception e) {
			Logger.e(TAG, "POST failed: " + e);
			return "";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private HttpURLConnection openConnection() throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT_MILLIS);
		connection.setReadTimeout(TIMEOUT_MILLIS);
		connection.setUseCaches(false);
		return connection;
	}

	/**
	 * The response body as UTF-8 text, or "" when the status is not 2xx.
	 */
	private static String readBody(HttpURLConnection connection) throws IOException {
		int status = connection.getResponseCode();
		if (status < 200 || status >= 300) {
			Logger.w(TAG, "HTTP status " + status);
			return "";
		}
		InputStream in = connection.getInputStream();
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int read;
			while ((read = in.read(chunk)) != -1) {
				buffer.write(chunk, 0, read);
			}
			return buffer.toString(CHARSET);
		} finally {
			in.close();
		}
	}

	/**
	 * name=value pairs joined by "&", both URL-encoded in UTF-8.
	 */
	private static String encodeForm(List<NameValuePair> pairs) throws UnsupportedEncodingException {
		StringBuilder form = new StringBuilder();
		for (NameValuePair pair : pairs) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(pair.getName(), CHARSET));
			form.append('=');
			form.append(URLEncoder.encode(pair.getValue(), CHARSET));
		}
		return form.toString();
	}
}
