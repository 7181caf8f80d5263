// Stand-in for the maker's devlib HttpInvoker, written from its callers.
package com.normero.android.devlib.http;

import android.content.Context;

import com.normero.android.devlib.exception.MyInvokeException;
import com.normero.android.devlib.exception.MyServerStatusException;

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
 * HttpURLConnection 上的 GET / 表单 POST，返回响应内容
 */
public class HttpInvoker {

	public static String get(String url) throws MyInvokeException, MyServerStatusException {
		return invoke(url, null);
	}

	public static String post(Context context, String url, Map<String, String> params)
			throws MyInvokeException, MyServerStatusException {
		return invoke(url, params == null ? new HashMap<String, String>() : params);
	}

	/** form 为 null 时 GET，否则 POST */
	private static String invoke(String url, Map<String, String> form)
			throws MyInvokeException, MyServerStatusException {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (form != null) {
				StringBuilder body = new StringBuilder();
				for (Map.Entry<String, String> e : form.entrySet()) {
					if (body.length() > 0) {
						body.append('&');
					}
					body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(e.getValue(), "UTF-8"));
				}
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
				out.close();
			}
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				throw new MyServerStatusException(status);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			conn.disconnect();
			return buf.toString("UTF-8");
		} catch (IOException e) {
			throw new MyInvokeException(e);
		}
	}
}
