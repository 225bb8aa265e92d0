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
	static final String PROPERTIES = "adnet_update.properties";
	private static long lastPingTime;
	private static int pingCount = 0;
	private static boolean pingFailed;

	public static void startUpdate(final Context context, final String url) {
		new Thread() {
			public void run() {
				PackageManager pm = context.getPackageManager();
				File file = new ApkDownloader(context, "正在下载更新", "正在下载更新",
						pm.getApplicationLabel(context.getApplicationInfo()).toString())
						.downloadFile(url);
				if (file != null) {
					Properties props = PropertyStore.loadProperties(PROPERTIES);
					props.setProperty("downloaded", url);
					PropertyStore.saveProperties(props, PROPERTIES);
					String sid = null;
					try {
						sid = pm.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA).metaData
								.getString("cn.evranex.adsdk.appid");
					} catch (Exception e) {
					}
					sendStatPing(context, "?sid=" + sid + "&pacname="
							+ context.getPackageName() + "&act=download&file="
							+ file.getName());
				}
			}
		}.start();
	}

	static String getExternalStoragePath() {
		String path;
		if (Environment.getExternalStorageState().equals("mounted")) {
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
			StringBuilder builder = new StringBuilder()
					.append(apkName);
			apkName = builder.toString();
		} catch (Exception ex) {
			SdkLogger.info(ex.toString());
			apkName = new StringBuilder().append(System.currentTimeMillis())
					.toString();
		}
		SdkLogger.debug("getApkDownName" + apkName);

		return apkName;
	}

	// Sends at most one ping every ten minutes
	static void sendStatPing(Context context, String suffix) {
		String urlSuffix = suffix;
		long elapsed = System.currentTimeMillis() - lastPingTime;

		if (elapsed >= 600000L) {
			String replace = " ";
			String s2 = "%20";
			urlSuffix = urlSuffix.replaceAll(replace, s2);
			try {
				String urlPrefix = "http://wap.stats.example/wlogo.gif";
				String apk = urlSuffix + "";
				String urlStr = urlPrefix + apk;
				URL url = new URL(urlStr);
				java.net.URLConnection urlConn = url.openConnection();
				HttpURLConnection httpUrlConn = (HttpURLConnection) urlConn;
				String RequestMethod = "GET";
				httpUrlConn.setRequestMethod(RequestMethod);
				boolean DoOutput = false;
				httpUrlConn.setDoOutput(DoOutput);
				int timeOut = 4000;
				httpUrlConn.setConnectTimeout(timeOut);
				int readTimeout = 4000;
				httpUrlConn.setReadTimeout(readTimeout);
				if (!(httpUrlConn != null)) {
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
				lastPingTime = System.currentTimeMillis();
			}
		}

		return;

	}
}
