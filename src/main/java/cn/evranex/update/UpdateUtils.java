/*
 * Update helpers. startUpdate downloads an APK on a new thread, records its URL in the update
 * properties so that ParamUpdateThread will not offer it again, and sends a statistics ping. The
 * other helpers find external storage, take a file name from a URL and send throttled pings. The
 * ping time and failure flag are static and unsynchronised, and every caller shares them.
 */
package cn.evranex.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import cn.evranex.adsdk.common.SdkLogger;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

public final class UpdateUtils {
	/**
	 * File name under which PropertyStore keeps the "downloaded" URL that ParamUpdateThread
	 * checks.
	 */
	static final String PROPERTIES = "adnet_update.properties";
	private static long lastPingTime;
	private static int pingCount = 0;
	private static boolean pingFailed;

	/**
	 * The download, the property write and the ping all run on the new thread, so the call returns
	 * at once.
	 */
	public static void startUpdate(final Context context, final String url) {
		new Thread() {
			public void run() {
				PackageManager pm = context.getPackageManager();
				File file = new ApkDownloader(context, "正在下载更新", "正在下载更新",
						pm.getApplicationLabel(context.getApplicationInfo()).toString())
						.downloadFile(url);
				// A null file means the download failed, so nothing is recorded and no ping is
				// sent.
				if (file != null) {
					Properties props = PropertyStore.loadProperties(PROPERTIES);
					props.setProperty("downloaded", url);
					PropertyStore.saveProperties(props, PROPERTIES);
					String sid = null;
					try {
						// A missing appid meta-data entry leaves sid null, and it is sent as the
						// text "null".
						sid = pm.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA).metaData
								.getString("cn.evranex.adsdk.appid");
					} catch (Exception e) {
					}
					// This ping is dropped if another one was sent within the last ten minutes.
					sendStatPing(context, "?sid=" + sid + "&pacname="
							+ context.getPackageName() + "&act=download&file="
							+ file.getName());
				}
			}
		}.start();
	}

	/**
	 * Returns null when external storage is not mounted.
	 */
	static String getExternalStoragePath() {
		String path;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			path = Environment.getExternalStorageDirectory().toString();
		} else {
			path = null;
		}
		return path;
	}

	public static String getApkNameFromUrl(String urlPath) {
		String apkName = null;
		try {
			if (urlPath.lastIndexOf("?") == -1)
				apkName = urlPath.substring(1 + urlPath
						.lastIndexOf("/"));
			else
				apkName = urlPath.substring(1 + urlPath.lastIndexOf("/"), urlPath.lastIndexOf("?"));
		} catch (Exception ex) {
			SdkLogger.info(ex.toString());
			apkName = String.valueOf(System.currentTimeMillis());
		}
		SdkLogger.debug("getApkDownName" + apkName);

		return apkName;
	}

	// Sends at most one ping every ten minutes
	static void sendStatPing(Context context, String suffix) {
		// lastPingTime starts at 0, so the first call always sends.
		long elapsed = System.currentTimeMillis() - lastPingTime;

		if (elapsed >= 600000L) {
			// Only spaces are escaped; the suffix is appended straight after the image path, so it
			// carries its own leading "?".
			String urlSuffix = suffix.replaceAll(" ", "%20");
			try {
				URL url = new URL("http://wap.stats.example/wlogo.gif" + urlSuffix);
				HttpURLConnection httpUrlConn = (HttpURLConnection) url.openConnection();
				httpUrlConn.setRequestMethod("GET");
				httpUrlConn.setDoOutput(false);
				httpUrlConn.setConnectTimeout(4000);
				httpUrlConn.setReadTimeout(4000);
				if (httpUrlConn == null) {
					pingFailed = true;
				} else {
					int responseCode = httpUrlConn.getResponseCode();
					if (responseCode != 200) {
						pingFailed = true;
					}
					httpUrlConn.disconnect();
				}
			} catch (Exception ex) {
				pingFailed = true;
			} finally {
				// The time is stamped in finally, so a failed ping also starts the ten-minute
				// wait.
				lastPingTime = System.currentTimeMillis();
			}
		}
	}
}
