/*
 * Downloads a file into the app's disk cache directory through an AsyncHttpClient and a
 * FileHttpResponseHandler. The first constructor builds a handler whose callbacks drive a
 * horizontal progress dialog and show a toast on success. The other constructors take a caller's
 * handler or save silently under an update folder. Either doDownLoad method clears the handler's
 * interrupt flag and then starts the download. An empty url starts nothing.
 */
package com.normero.wordstonehd.app.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.normero.android.devlib.utils.ExternalOverFroyoUtils;
import com.normero.android.devlib.utils.StringUtils;
import com.normero.android.devlib.utils.ToastUtil;
import com.normero.wordstonehd.app.download.http.AsyncHttpClient;
import com.normero.wordstonehd.app.download.http.FileHttpResponseHandler;

public class DownloadUtil {
	private ProgressDialog mProgressDialog;
	private FileHttpResponseHandler fileHttpResponseHandler;

	/** 手机内部存放语音文件的文件夹地址 */
	public static final String VOICE_DIR_NAME = "wordstone_hd/";

	public DownloadUtil(final Context mContext, ProgressDialog progressDialog,
			String fileName) {
		mProgressDialog = progressDialog;
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
		}
		// The path is relative to the cache directory. For fileName "a.mp3" it is
		// "wordstone_hd//a.mp3", because VOICE_DIR_NAME already ends with a slash.
		String path = ExternalOverFroyoUtils.getDiskCacheDir(mContext,
				VOICE_DIR_NAME + "/" + fileName).getAbsolutePath();
		fileHttpResponseHandler = new FileHttpResponseHandler(path) {
			@Override
			public void onStart() {
				super.onStart();
				// onFailure clears the dialog, so a download started again builds a new one.
				if (mProgressDialog == null) {
					mProgressDialog = new ProgressDialog(mContext);
				}
				mProgressDialog.setMessage("正在下载音频...");// 设置说明信息
				mProgressDialog.setIndeterminate(false);// 设置进度动画是否显示不确定状态
				mProgressDialog.setMax(100);// 设置滚动条最大进度
				mProgressDialog
						.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置进度动画的样式,这里是长条的
				mProgressDialog.show();
			}

			@Override
			public void onProgress(long totalSize, long currentSize, long speed) {
				super.onProgress(totalSize, currentSize, speed);
				// Multiplying before dividing keeps integer precision. For 512 of 2048 bytes,
				// 51200 / 2048 gives 25, which fits the dialog's maximum of 100.
				int downloadPercent = (int) (currentSize * 100 / totalSize);
				// The dialog is null after a failure, so a progress callback arriving then is
				// ignored.
				if (mProgressDialog != null) {
					mProgressDialog.setProgress(downloadPercent);
				}
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				ToastUtil.showShortMessage(mContext, "下载成功！");
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		};
	}

	/**
	 * The caller's handler alone decides the save path and the callbacks. No dialog is created
	 * here.
	 */
	public DownloadUtil(Context mContext,
			FileHttpResponseHandler fileHttpResponseHandler) {
		this.fileHttpResponseHandler = fileHttpResponseHandler;
	}

	/**
	 * Saves under "/Microchild/Update/" in the cache directory. Its callbacks only defer to the
	 * base handler, so nothing is shown to the user.
	 */
	public DownloadUtil(Context mContext, String fileName) {
		String path = ExternalOverFroyoUtils.getDiskCacheDir(mContext,
				"/Microchild/Update/" + fileName).getAbsolutePath();
		fileHttpResponseHandler = new FileHttpResponseHandler(path) {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
			}
		};
	}

	/**
	 * 下载的基础方法
	 * 
	 * @param url
	 */
	public void doDownLoad(String url) {
		if (!StringUtils.isEmpty(url)) {
			AsyncHttpClient syncHttpClient = new AsyncHttpClient();
			// The flag is reset so that a handler interrupted during an earlier download can be
			// reused for a new one.
			fileHttpResponseHandler.setInterrupt(false);
			syncHttpClient.download(url, fileHttpResponseHandler);
		}
	}

	/**
	 * Static form for a handler the caller owns. It follows the same empty-url and interrupt-reset
	 * rules as the instance method.
	 */
	public static void doDownLoad(FileHttpResponseHandler fileHttpResponseHandler,
			String url) {
		if (!StringUtils.isEmpty(url)) {
			AsyncHttpClient syncHttpClient = new AsyncHttpClient();
			fileHttpResponseHandler.setInterrupt(false);
			syncHttpClient.download(url, fileHttpResponseHandler);
		}
	}
}
