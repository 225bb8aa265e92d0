package cn.evranex.update;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.Properties;

public final class UpdateUtils {
	static final String PROPERTIES = "adnet_update.properties";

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
					UpdateUtils2.sendStatPing(context, "?sid=" + sid + "&pacname="
							+ context.getPackageName() + "&act=download&file="
							+ file.getName());
				}
			}
		}.start();
	}
}
