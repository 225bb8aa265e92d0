package com.rennonix.dunkeng.downloader;

import android.content.Context;
import android.os.Handler;

import java.io.File;

import cn.evranex.update.ApkDownloader;

/**
 * Shows a bound task's progress in a notification and, when the file is in, a notification that
 * installs it on a tap (both by ApkDownloader). The handler, when given, gets the file (null on
 * failure) as message 0.
 */
public class DownloadNotification {

	private final Context context;
	private final Handler handler;

	public DownloadNotification(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void bind(ApkLoadTask task) {
		task.bind(this);
	}

	void download(ApkLoadTask task) {
		ApkDownloader downloader = new ApkDownloader(context, task.title, task.title, task.title);
		downloader.setTipText(task.title);
		File file = downloader.downloadFile(task.url);
		if (handler != null) {
			handler.obtainMessage(0, file).sendToTarget();
		}
	}
}
