/*
 * Background thread that fetches an update description as JSON from the given URL and reports the
 * outcome to an UpdateMessageListener. It reports failure when the fetch fails, when no download
 * URL is offered, or when the offered URL matches the one stored as already downloaded; otherwise
 * it reports success.
 */
package cn.evranex.update;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

public class ParamUpdateThread extends Thread {
	private final Context context;
	private final String url;

	public ParamUpdateThread(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	public void run() {
		UpdateListener listener = new UpdateMessageListener(context);
		String downloadUrl;
		String serviceUrl;
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(5000);
			con.setReadTimeout(5000);
			JSONObject jo = new JSONObject(new Scanner(con.getInputStream(), "UTF-8")
					.useDelimiter("\\A").next());
			con.disconnect();
			serviceUrl = jo.optString("service_url");
			downloadUrl = jo.optString("download_url");
		} catch (Exception e) {
			listener.getGetUpdateMessageFailed(e.toString());
			return;
		}
		// An empty download_url means no update. A URL equal to the "downloaded" property written
		// by UpdateUtils.startUpdate is not offered again.
		if (downloadUrl.length() == 0) {
			listener.getGetUpdateMessageFailed("no update");
		} else if (downloadUrl.equals(PropertyStore.loadProperties(
				UpdateUtils.PROPERTIES).getProperty("downloaded"))) {
			listener.getGetUpdateMessageFailed("already fetched");
		} else {
			// The URL is published statically before the listener is told, so anything the
			// listener starts can read it.
			UpdateApp.downloadUrl = downloadUrl;
			listener.getGetUpdateMessageSuccessed(serviceUrl, downloadUrl);
		}
	}
}
