/*
 * Posts name/value pairs as a UTF-8 form body and returns the whole response body as a UTF-8
 * string. Errors reach the caller as exceptions, and the network call blocks, so callers run it on
 * a worker thread.
 */
package com.drarevia.apps.util;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class ServerAdapter {

	public static String invokeServer(List<NameValuePair> params, String url)
			throws Exception {
		// market.server (如 http://127.0.0.1:8080) 替换地址的协议、主机和端口
		String server = System.getProperty("market.server");
		if (server != null)
			url = server + new URL(url).getFile();
		StringBuilder body = new StringBuilder();
		for (NameValuePair param : params) {
			// Pairs become name=value joined by '&', with both sides URL-encoded; softId 5 and
			// page 2 give "softId=5&page=2".
			if (body.length() > 0)
				body.append('&');
			body.append(URLEncoder.encode(param.getName(), "UTF-8"))
					.append('=')
					.append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		// Enabling output makes HttpURLConnection send a POST.
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		// For an HTTP error status, getInputStream throws, so the caller sees an exception rather
		// than the error body.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1)
			data.write(buf, 0, n);
		in.close();
		return data.toString("UTF-8");
	}
}
