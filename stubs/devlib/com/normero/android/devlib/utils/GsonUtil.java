// Stand-in for the maker's devlib GsonUtil, written from its callers.
package com.normero.android.devlib.utils;

import com.google.gson.Gson;

public class GsonUtil {

	public static <T> T jsonToBean(String json, Class<T> clazz) {
		return new Gson().fromJson(json, clazz);
	}
}
