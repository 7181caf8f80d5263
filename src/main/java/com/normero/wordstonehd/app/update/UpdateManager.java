/*
 * Checks for a newer app version and offers to download it. checkAppUpdate fetches the version
 * info from ApiClient on a worker thread and hands the result to a Handler on the main Looper.
 * That handler compares the version codes and shows either a toast or an update dialog. Accepting
 * the dialog downloads the package through DownloadUtil under the last segment of its URL.
 */
package com.normero.wordstonehd.app.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.normero.android.devlib.utils.ToastUtil;
import com.normero.wordstonehd.app.utils.ApiClient;
import com.normero.wordstonehd.app.utils.DownloadUtil;

/**
 * 应用版本更新
 */
public class UpdateManager {
	private static UpdateManager updateManager;

	private UpdateManager() {
	}

	/**
	 * Creates the single instance lazily on the first call; it holds no state of its own.
	 */
	public static UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	/**
	 * 检查版本更新
	 * 
	 * @param context
	 * @param isShowMsg 没有新版本或获取失败时是否提示
	 */
	public void checkAppUpdate(final Context context, final boolean isShowMsg) {
		// Built on the main Looper, so the toast and the dialog run on the main thread even though
		// the fetch does not.
		final Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Update update = (Update) msg.obj;
				// A null Update means the version info could not be fetched; the toast appears
				// only when isShowMsg is true.
				if (update == null) {
					if (isShowMsg) {
						ToastUtil.showShortMessage(context, "无法获取版本信息");
					}
				} else if (Integer.parseInt(update.vcode) > getVersionCode(context)) {
					// vcode is a string read as an integer and compared with the installed
					// versionCode, so vcode "12" against installed 11 opens this dialog, while 11
					// or lower counts as up to date.
					showNoticeDialog(context, update);
				} else if (isShowMsg) {
					ToastUtil.showShortMessage(context, "已经是最新版本");
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				Update update = ApiClient.getInstance(context).getVersionInfo();
				handler.sendMessage(handler.obtainMessage(0, update));
			}
		}.start();
	}

	/** 当前版本号 */
	private int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns 0 when the package is not found, so any positive server version code then
			// counts as newer.
			return 0;
		}
	}

	/** 显示更新提示，确定后下载安装包 */
	private void showNoticeDialog(final Context context, final Update update) {
		new AlertDialog.Builder(context)
				.setTitle("发现新版本 " + update.vname)
				.setMessage(update.note)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The file name is the text after the last slash, so a URL ending in
						// /dl/app.apk saves as app.apk; a URL without a slash is used whole.
						String fileName = update.url.substring(update.url.lastIndexOf('/') + 1);
						new DownloadUtil(context, fileName).doDownLoad(update.url);
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}
}
