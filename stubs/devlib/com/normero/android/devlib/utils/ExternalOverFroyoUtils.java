// Stand-in for the maker's devlib ExternalOverFroyoUtils, written from its callers.
package com.normero.android.devlib.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class ExternalOverFroyoUtils {

	/**
	 * 外部缓存目录（无则内部缓存目录）下的 uniqueName，不创建任何文件
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		File base = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			base = context.getExternalCacheDir();
		}
		if (base == null) {
			base = context.getCacheDir();
		}
		return new File(base.getPath() + File.separator + uniqueName);
	}
}
