package com.rennonix.dunkeng.downloader;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * One APK download. It starts once it is submitted and bound to the DownloadNotification that
 * shows it, in either order.
 */
public class ApkLoadTask {

	final Context context;
	final String url;
	final String title;
	private boolean submitted;
	private DownloadNotification notification;

	public ApkLoadTask(Context context, String url, String title, Bitmap icon) {
		this.context = context;
		this.url = url;
		this.title = title;
	}

	public synchronized void submit() {
		submitted = true;
		start();
	}

	synchronized void bind(DownloadNotification notification) {
		this.notification = notification;
		start();
	}

	private void start() {
		if (submitted && notification != null) {
			new Thread() {
				public void run() {
					notification.download(ApkLoadTask.this);
				}
			}.start();
		}
	}
}
