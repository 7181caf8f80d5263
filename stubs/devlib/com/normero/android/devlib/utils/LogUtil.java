// Stand-in for the maker's devlib LogUtil, written from its callers.
package com.normero.android.devlib.utils;

import android.util.Log;

public class LogUtil {
	private static final String TAG = "LogUtil";

	public static void info(String msg) {
		Log.i(TAG, msg);
	}
}
