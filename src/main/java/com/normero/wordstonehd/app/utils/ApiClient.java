/*
 * Keeps one shared client and fetches the app's version-update info with a GET to the update URL,
 * parsing the JSON reply into an Update. The Context passed on the first call is the one that is
 * kept.
 */
package com.normero.wordstonehd.app.utils;

import android.content.Context;

import com.normero.android.devlib.exception.MyInvokeException;
import com.normero.android.devlib.exception.MyServerStatusException;
import com.normero.android.devlib.http.HttpInvoker;
import com.normero.android.devlib.utils.GsonUtil;
import com.normero.android.devlib.utils.LogUtil;
import com.normero.wordstonehd.app.config.Urls;
import com.normero.wordstonehd.app.update.Update;
import com.normero.wordstonehd.app.update.cache.HttpRequestCache;

public class ApiClient {
	private static ApiClient manger;
	private Context context;
	private HttpRequestCache requestCache;

	private ApiClient(Context context) {
		this.context = context;
		requestCache = new HttpRequestCache(context);
	}

	/**
	 * The first call creates the instance with its Context. Later calls return that same instance
	 * and ignore their argument.
	 */
	public static ApiClient getInstance(Context context) {
		if (manger == null) {
			manger = new ApiClient(context);
		}
		return manger;
	}

	public Update getVersionInfo() {
		try {
			String url = Urls.UPDATE_URL;
			String jsonStr = HttpInvoker.get(url);
			LogUtil.info("JSON_UPDATE----->" + jsonStr);
			return GsonUtil.jsonToBean(jsonStr, Update.class);
		} catch (MyInvokeException e) {
			e.printStackTrace();
		} catch (MyServerStatusException e) {
			e.printStackTrace();
		}
		// Reached only when the request or the server status fails, so callers must treat null as
		// "no update info".
		return null;
	}
}
