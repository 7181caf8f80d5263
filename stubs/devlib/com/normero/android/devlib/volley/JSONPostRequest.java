// Stand-in for the maker's devlib JSONPostRequest, written from its callers.
package com.normero.android.devlib.volley;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 带进度框的表单 POST，会话 cookie 由默认 CookieHandler 带回，返回的 JSON 解析为 T
 */
public class JSONPostRequest<T> {
	private OnLoadCompleteListener<T> mListener;

	public interface OnLoadCompleteListener<T> {
		/** 请求或解析失败时 t 为 null */
		void onLoadComplete(T t);
	}

	public void setOnLoadCompleteListener(OnLoadCompleteListener<T> listener) {
		mListener = listener;
	}

	public void startLoadWithCookie(Context context, String message, String url,
			final Class<T> clazz, final Map<String, String> params) {
		final ProgressDialog dialog = ProgressDialog.show(context, null, message);
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					public void onResponse(String response) {
						T t = null;
						try {
							t = new Gson().fromJson(response, clazz);
						} catch (JsonParseException e) {
							e.printStackTrace();
						}
						dialog.dismiss();
						mListener.onLoadComplete(t);
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						dialog.dismiss();
						mListener.onLoadComplete(null);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}

			// JSON 默认 UTF-8（Volley 默认 ISO-8859-1）
			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				try {
					String json = new String(response.data,
							HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
					return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
				} catch (UnsupportedEncodingException e) {
					return Response.error(new VolleyError(e));
				}
			}
		};
		request.setShouldCache(false);
		RequestManager.getRequestQueue().add(request);
	}
}
