// Stand-in for the maker's devlib ToastUtil, written from its callers.
package com.normero.android.devlib.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void showShortMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showLongMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
}
