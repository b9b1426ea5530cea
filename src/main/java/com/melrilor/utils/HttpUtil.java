package com.melrilor.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

	private static final int TIMEOUT_MS = 5000;

	/**
	 * GETs the URL and returns its body as UTF-8 text, or null when there is no answer or the
	 * status is not 2xx. useCaches lets a cached reply answer.
	 */
	public static String getContent(String url, boolean useCaches) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setUseCaches(useCaches);
			if (conn.getResponseCode() / 100 != 2) return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			Logger.logException(e);
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}
}
