/*
 * Streams a URL into a file on the application's background runner and reports the result to a
 * storage listener on that same thread.
 */
package com.evtenor.utils;

import com.evtenor.HFApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载资源文件到本地
 */
public class DownFile {

	/**
	 * 在后台线程把 url 下载到 destFilePath，完成后回调 listener（在后台线程）
	 */
	public void downloadRes(final String url, final String destFilePath,
			final HfFileStorage.downStatusListener listener) {
		HFApplication.getInstance().runInBackground(new Runnable() {
			@Override
			public void run() {
				File target = new File(destFilePath);
				File parent = target.getParentFile();
				// Parent directories are created first so FileOutputStream can open the path. If
				// mkdirs fails, the error surfaces as the stream's exception.
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					// Any status other than 200 is a failure with no exception object and the code
					// in the message, so 206 or 304 fail as well.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						listener.onFailure(null, "HTTP " + conn.getResponseCode());
						return;
					}
					// Both streams are closed before onSuccess, so the file is complete when the
					// listener receives it.
					try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(target)) {
						byte[] buffer = new byte[8192];
						int count;
						while ((count = in.read(buffer)) != -1) {
							out.write(buffer, 0, count);
						}
					}
					listener.onSuccess(target);
				} catch (Exception e) {
					// A partly written file is deleted before the listener is told about the
					// failure.
					target.delete();
					listener.onFailure(e, e.getMessage());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}
}
