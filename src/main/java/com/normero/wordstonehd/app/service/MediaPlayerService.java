/*
 * Bound service wrapping one MediaPlayer for word audio. Clients bind, get the service through
 * LocalBinder, call setDataSource with a path or URL, and then call start. Preparation is
 * asynchronous, so start plays at once only when preparation is done; otherwise it sets a pending
 * flag that onPrepared acts on. The synchronized methods keep the two flags consistent between
 * client calls and player callbacks.
 */
package com.normero.wordstonehd.app.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

/**
 * 播放单词语音的服务：准备好时发送 prepared 广播，播放完成时发送 playcompleted 广播
 */
public class MediaPlayerService extends Service implements
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

	private final IBinder mBinder = new LocalBinder();
	private MediaPlayer mPlayer;
	private boolean isPrepared;// 是否准备完成
	private boolean isStartPending;// 准备完成后是否立即播放

	public class LocalBinder extends Binder {
		public MediaPlayerService getService() {
			return MediaPlayerService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 在主线程创建，准备和完成的回调都在主线程
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnCompletionListener(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * 设置要播放的语音(本地路径或url)，异步准备
	 */
	public synchronized void setDataSource(String path) {
		// Both flags are cleared first, so a start call made before the new source is ready waits
		// for that source.
		isPrepared = false;
		isStartPending = false;
		try {
			// reset returns the player to the idle state, the only state in which MediaPlayer
			// accepts a new data source.
			mPlayer.reset();
			mPlayer.setDataSource(path);
			mPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 开始播放，还没准备好时准备完成后再播放
	 */
	public synchronized void start() {
		if (isPrepared) {
			mPlayer.start();
		} else {
			isStartPending = true;
		}
	}

	@Override
	public synchronized void onPrepared(MediaPlayer mp) {
		isPrepared = true;
		sendBroadcast(new Intent("com.microchid.mediaplayerservice.prepared"));
		if (isStartPending) {
			mp.start();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		sendBroadcast(new Intent("com.microchid.mediaplayerservice.playcompleted"));
	}

	@Override
	public synchronized void onDestroy() {
		super.onDestroy();
		isPrepared = false;
		mPlayer.release();
	}
}
