package com.jj.mobile.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;

public class HTTPUtil {

	/**
	 * Posts the params as a form in the given charset and returns the body decoded with it. The
	 * values go as given: the caller URL-encodes those that hold free text. Any failure, an HTTP
	 * error status included, is thrown.
	 */
	public static String postURL(String url, Map<String, String> params, Charset charset)
			throws IOException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(param.getKey()).append('=').append(param.getValue());
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded;charset=" + charset.name());
			OutputStream os = conn.getOutputStream();
			os.write(form.toString().getBytes(charset));
			os.close();
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " from " + url);
			}
			InputStream is = conn.getInputStream();
			byte[] body = is.readAllBytes();
			is.close();
			return new String(body, charset);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * The same request as postURL; a failure gives null.
	 */
	public static String readPostURL(String url, Map<String, String> params, Charset charset) {
		try {
			return postURL(url, params, charset);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
