/*
 * Callback object for AsyncHttpClient. Subclasses override onStart, onProgress, onSuccess and
 * onFailure, while the download thread calls the package-private send methods. Each send method
 * posts a Runnable to a Handler bound to the constructing thread's Looper. The callbacks therefore
 * run on that thread, in the order they were posted, and never on the download thread.
 */
package com.normero.wordstonehd.app.download.http;

import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * 文件下载的回调，回调在创建它的线程的Looper上执行
 */
public class FileHttpResponseHandler {
	private File mFile;
	private Handler mHandler;
	/**
	 * volatile, so a value set on the caller's thread is seen by the download thread's per-chunk
	 * check.
	 */
	private volatile boolean mInterrupt;

	/**
	 * @param path 下载文件保存的路径
	 */
	public FileHttpResponseHandler(String path) {
		mFile = new File(path);
		// Looper.myLooper() belongs to the calling thread, so this object must be built on a
		// thread that has a Looper, such as the main thread.
		mHandler = new Handler(Looper.myLooper());
	}

	File getFile() {
		return mFile;
	}

	boolean isInterrupt() {
		return mInterrupt;
	}

	/** 设置为true时中断正在进行的下载 */
	public void setInterrupt(boolean interrupt) {
		mInterrupt = interrupt;
	}

	public void onStart() {
	}

	/**
	 * @param totalSize 文件总大小
	 * @param currentSize 已下载大小
	 * @param speed 下载速度(字节/秒)
	 */
	public void onProgress(long totalSize, long currentSize, long speed) {
	}

	/** @param content 下载文件的路径 */
	public void onSuccess(String content) {
	}

	public void onFailure(Throwable error) {
	}

	void sendStartMessage() {
		mHandler.post(new Runnable() {
			public void run() {
				onStart();
			}
		});
	}

	void sendProgressMessage(final long totalSize, final long currentSize,
			final long speed) {
		mHandler.post(new Runnable() {
			public void run() {
				onProgress(totalSize, currentSize, speed);
			}
		});
	}

	void sendSuccessMessage(final String content) {
		mHandler.post(new Runnable() {
			public void run() {
				onSuccess(content);
			}
		});
	}

	void sendFailureMessage(final Throwable error) {
		mHandler.post(new Runnable() {
			public void run() {
				onFailure(error);
			}
		});
	}
}
