/*
 * Downloads a URL on a new background thread to the file named by a FileHttpResponseHandler,
 * reporting start, progress, success or failure through that handler. Bytes go to a .tmp file
 * beside the target. The temp file is renamed to the target only after the whole body is read.
 */
package com.normero.wordstonehd.app.download.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在新线程中下载文件
 */
public class AsyncHttpClient {

	/**
	 * 下载url到handler的文件，先写入临时文件，成功后再改名，失败或中断时删除
	 */
	public void download(final String url, final FileHttpResponseHandler handler) {
		new Thread() {
			@Override
			public void run() {
				File file = handler.getFile();
				File temp = new File(file.getPath() + ".tmp");
				HttpURLConnection conn = null;
				handler.sendStartMessage();
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					// Timeouts are in milliseconds; when one expires it throws and the download
					// ends in the failure path.
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(20000);
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new IOException("下载失败：" + conn.getResponseCode());
					}
					// getContentLength gives -1 when the server sends no length, and that -1 is
					// passed on as totalSize.
					long totalSize = conn.getContentLength();
					// Parent folders are created before the temp file is opened, since
					// FileOutputStream does not create them.
					file.getParentFile().mkdirs();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(temp);
					try {
						byte[] buffer = new byte[4096];
						long currentSize = 0;
						long begin = System.currentTimeMillis();
						int len;
						while ((len = in.read(buffer)) != -1) {
							// Checked once per 4096-byte chunk, so an interrupt takes effect at
							// the next read.
							if (handler.isInterrupt()) {
								throw new IOException("下载中断");
							}
							out.write(buffer, 0, len);
							currentSize += len;
							// Adding 1 ms keeps the divisor above zero; 8192 bytes after 499 ms
							// gives time 500 and a speed of 16384 bytes per second.
							long time = System.currentTimeMillis() - begin + 1;
							handler.sendProgressMessage(totalSize, currentSize,
									currentSize * 1000 / time);
						}
					} finally {
						out.close();
						in.close();
					}
					if (!temp.renameTo(file)) {
						throw new IOException("保存文件失败");
					}
					handler.sendSuccessMessage(file.getAbsolutePath());
				} catch (Exception e) {
					// Every failure, including a non-200 status, an interrupt or a failed rename,
					// deletes the temp file before reporting.
					temp.delete();
					handler.sendFailureMessage(e);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}
}
