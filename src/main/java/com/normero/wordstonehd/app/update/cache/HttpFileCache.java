/*
 * Maps request keys to files in an http_cache folder of the disk cache directory. The folder is
 * created once in the constructor, and clear empties it.
 */
package com.normero.wordstonehd.app.update.cache;

import android.content.Context;

import com.normero.android.devlib.utils.ExternalOverFroyoUtils;
import com.normero.android.devlib.utils.StringUtils;

import java.io.File;

/**
 * Response files in the disk cache's http_cache folder, one file per request key.
 */
public class HttpFileCache {

	private File cacheDir;

	public HttpFileCache(Context context) {
		cacheDir = ExternalOverFroyoUtils.getDiskCacheDir(context, "http_cache");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	/**
	 * The file for a key; it need not exist yet. The key is hashed into a safe file name.
	 */
	public File getFile(String url) {
		return new File(cacheDir, StringUtils.hashKeyForDisk(url));
	}

	public void clear() {
		File[] files = cacheDir.listFiles();
		// listFiles returns null when the folder is missing or cannot be read, and that is treated
		// as nothing to delete.
		if (files == null) {
			return;
		}
		// Only the entries are deleted; the folder itself stays, so getFile keeps working without
		// recreating it.
		for (File f : files) {
			f.delete();
		}
	}
}
