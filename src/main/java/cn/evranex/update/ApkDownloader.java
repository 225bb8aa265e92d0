/*
 * Downloads a file over HTTP into the download folder on external storage and shows its progress
 * as a system notification. When the download finishes, that notification becomes a tap target
 * that installs an APK or opens any other file. The constructor posts the starting notification
 * and sets the context, manager and notification id that downloadFile and the completion step
 * reuse, so downloadFile depends on that setup having succeeded. After a successful download, the
 * APK's package name is mapped to its notification id in a static table shared by all instances.
 */
package cn.evranex.update;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import cn.evranex.adsdk.common.ApkUtils;
import cn.evranex.adsdk.common.FileIntentUtils;
import cn.evranex.adsdk.common.SdkLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class ApkDownloader {
	/**
	 * Static counter shared by every instance: each started notification takes the next value, so
	 * the first download uses id 1, the next id 2, and so on.
	 */
	private static int lastNotificationId = 0;
	/**
	 * Maps package name to notification id and is filled by recordPackageId; a second download of
	 * the same package overwrites the earlier id.
	 */
	private static HashMap<String, Integer> packageNotificationIds = new HashMap<String, Integer>();
	private int notificationId;
	private Context context;
	private NotificationManager notificationManager;
	private Notification notification;
	/**
	 * The progress text is refreshed on the 1st, 51st, 101st read and so on; with full 4096-byte
	 * reads that is about every 200 KB.
	 */
	private int progressStep = 50;
	private String appName;
	private String tipText;

	/**
	 * Any failure while posting the start notification is swallowed, so the fields it would have
	 * set stay null.
	 */
	public ApkDownloader(Context ctx, String ticker, String title, String appName) {
		tipText = "";
		try {
			showStartNotification(ctx, ticker, title, appName);
		} catch (Exception ignored) {
		}
	}

	// Reads a public static int field by reflection, 0 if it cannot be read
	static int readIntField(Context ctx, String className,
			String fieldName) {
		int i = 0;
		try {
			Field field = Class.forName(className).getField(fieldName);
			// Field.get ignores its argument for a static field; the id is read from the
			// platform's internal id class to find the text view inside the default notification
			// layout.
			i = Integer.parseInt(field.get(field.getName()).toString());
		} catch (Exception ignored) {
		}
		return i;
	}

	private String resolveFileName(String defaultPath, HttpURLConnection conn) {
		// After redirects, getURL reports the final address, so the name comes from where the file
		// was actually served; getFile returns the path together with any query string.
		if (conn.getURL() == null) {
			SdkLogger.debug("conn.getURL() == null");
			return defaultPath;
		} else {
			return conn.getURL().getFile();
		}

	}

	/**
	 * Reads the package name, version name and version code from an APK file on disk, all as
	 * strings; if the archive cannot be parsed the map is empty, so every key yields null.
	 */
	static HashMap<String, String> getApkInfo(Context ctx, String fileName) {
		HashMap<String, String> info = new HashMap<String, String>();
		PackageManager packageManager = ctx.getPackageManager();
		PackageInfo packageInfo = packageManager.getPackageArchiveInfo(
				fileName, PackageManager.GET_ACTIVITIES);
		if (packageInfo != null) {
			ApplicationInfo applicationInfo = packageInfo.applicationInfo;
			String packageName = applicationInfo.packageName;
			info.put("packageName", packageName);
			String versionName = packageInfo.versionName;
			info.put("versionName", versionName);
			int versionCode = packageInfo.versionCode;
			info.put("versionCode", String.valueOf(versionCode));
		}
		return info;
	}

	private void notifyDownloadComplete(Notification notification, File file) {
		String downApkFileName = file.getAbsolutePath();
		boolean isApk = ApkUtils.isApkFile(context, downApkFileName);
		// The progress view would survive setLatestEventInfo; let it build the finished one.
		notification.contentView = null;
		// An APK gets an install intent. Any other file gets whatever opener FileIntentUtils finds
		// or, failing that and only when the context is an Activity, a notification that leads
		// back to it with a no-app message. If none applies, notify is not called and the last
		// progress notification stays as it was.
		if(isApk){
			SdkLogger.trace();
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
			PendingIntent installPendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
			notification.setLatestEventInfo(context, "点击安装\t\t" + getTipText(), "下载已完成", installPendingIntent);
			notification.icon = android.R.drawable.stat_sys_download_done;
			notificationManager.notify(notificationId, this.notification);
		}else{
			SdkLogger.trace();
			Intent intent = FileIntentUtils.getOpenFileIntent(context, file);
			if(intent != null){
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
				notification.setLatestEventInfo(context, "点击打开\t\t" + getTipText(), "下载已完成", pendingIntent);
				notification.icon = android.R.drawable.stat_sys_download_done;
				notificationManager.notify(notificationId, this.notification);
			}else if(this.context instanceof Activity){
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, (new Intent(context, context.getClass())), 0);
				notification.setLatestEventInfo(context, file.getAbsolutePath(), "找不到打开文件的软件", pendingIntent);
				notification.icon = android.R.drawable.stat_sys_download_done;
				notificationManager.notify(notificationId, this.notification);
			}
		}
	}

	private void showStartNotification(Context ctx, String ticker, String title,
			String appName) {
		this.context = ctx;
		this.appName = appName;
		notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = android.R.drawable.stat_sys_download;
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, ticker, when);
		this.notification = notification;
		Intent intent = new Intent(ctx, ctx.getClass());
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent, 0);
		// The content text starts as the app name plus 0%; downloadFile later overwrites the text
		// view of this same layout.
		notification.setLatestEventInfo(ctx, title, appName + "0%", pendingIntent);
		lastNotificationId++;
		this.notificationId = lastNotificationId;
		notificationManager.notify(notificationId, notification);
	}

	private void recordPackageId(File file) {
		String packageName = getApkInfo(context, file.getAbsolutePath()).get("packageName");
		if (packageName != null) {
			getPendingIds().put(packageName, notificationId);
		}
	}

	public static synchronized HashMap<String, Integer> getPendingIds() {
		return packageNotificationIds;
	}

	private void cancelNotification() {
		notificationManager.cancel(notificationId);
		notification = null;
	}

	public File downloadFile(String downloadUrl) {
		FileOutputStream fos = null;
		InputStream is = null;
		HttpURLConnection conn = null;
		try {
			// 根据 URL 创建一个 URL 对象
			URL url = new URL(downloadUrl);
			// 生成一个 HTTP 连接
			conn = (HttpURLConnection) url.openConnection();

			conn.setRequestMethod("GET");
			conn.setConnectTimeout(10000);
			// Asking for an uncompressed body keeps getContentLength equal to the number of bytes
			// actually read, which the percentage relies on.
			conn.setRequestProperty("Accept-Encoding", "identity");
			conn.connect();
			// 使用 IO 流获取数据
			is = conn.getInputStream();

			// Reposts the start notification now that the connection is open.
			notificationManager.notify(notificationId, notification);

			byte[] arrayOfByte = new byte[4096];
			int total = 0;
			int count = 0;
			int nDownSize = conn.getContentLength();
			File dir = new File(getStoragePath() + "/download");
			if (!dir.exists()) {
				dir.mkdirs();
			}

			int nResultCode = conn.getResponseCode();
			String fileNameInUrl = UpdateUtils.getApkNameFromUrl(resolveFileName(downloadUrl,conn));
			File f = new File(getStoragePath() + "/download", fileNameInUrl);
			SdkLogger.info(f.getAbsolutePath());
			// Only status codes below 300 count as success; any other code leaves the body unread,
			// writes a failure text into the notification and ends with null.
			if (nResultCode < 300) {
				fos = new FileOutputStream(f);
				int chunkCount = 0;
				while (true) {
					count = is.read(arrayOfByte);

					// read returns -1 at the end of the stream; a zero count also ends the loop.
					if (count <= 0) {
						break;
					}

					fos.write(arrayOfByte, 0, count);
					total += count;
					// Refresh the progress text once every progressStep chunks
					if (chunkCount++ % progressStep == 0) {

						// Percent example: 2,048,000 of 4,096,000 bytes gives (int)(2048000 *
						// 100.0f / 4096000) = 50.
						notification.contentView.setTextViewText(
								readIntField(context,
										"com.android.internal.R$id", "text"),
								appName + "\t" + (int) (total * 100.0f / nDownSize) + "%");
						notificationManager.notify(notificationId,
								notification);
					}
				}

				// Both streams are closed before the file is parsed as an APK and offered for
				// install, so the file is complete on disk by then.
				is.close();
				fos.close();
				Thread.sleep(200L);
				notifyDownloadComplete(notification, f);
				recordPackageId(f);
				return f;
			}

			is.close();
			notification.contentView.setTextViewText(
					readIntField(context, "com.android.internal.R$id", "text"),
					"下载失败。");
			notificationManager.notify(notificationId, notification);
		} catch (Exception e) {
			// Any exception, such as a malformed URL or a write error, removes the notification,
			// and the method returns null.
			cancelNotification();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return null;
	}

	/**
	 * Returns null when external storage is not mounted.
	 */
	public String getStoragePath() {
		String path;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			path = Environment.getExternalStorageDirectory().toString();
		} else {
			path = null;
		}
		return path;
	}

	public String getTipText() {
		return tipText;
	}

	public void setTipText(String tipText) {
		this.tipText = tipText;
	}
}
