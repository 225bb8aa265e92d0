/*
 * Sends each content-server call as a GET whose query is built from alternating name and value
 * arguments, on a new thread per call. Banner replies are parsed into DataModel's shared state,
 * and operatorCount replies with status 200 are recorded as marks, before the raw reply is posted
 * back. The activity is referenced by the thread until its reply has run. The only state shared
 * between calls is the flag counter.
 */
package com.rennonix.dunkeng.http;

import android.os.Handler;
import android.os.Looper;

import com.rennonix.dunkeng.BaseActivity;
import com.rennonix.dunkeng.Config;
import com.rennonix.dunkeng.database.DataModel;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * The calls to the content server. Each returns a new flag and runs on its own thread, then hands
 * the reply to the activity's onHttpSuccess, or the HTTP status (-1 when there is none) to
 * onHttpFail, with that flag. The hand-over is posted to the main thread, so it comes after the
 * caller has kept the flag (a fast reply was otherwise dropped by the flag check).
 */
public class HttpRequest {

	private static final String API = "http://app.example/api.php?c=index&a=";
	/**
	 * Shared by all calls, so flags start at 1 and incrementAndGet keeps them unique across
	 * threads.
	 */
	private static final AtomicLong flags = new AtomicLong();

	/**
	 * Every wrapper passes name and value pairs, and request relies on that even count.
	 */
	public static long banner(BaseActivity activity, String appid, String uid) {
		return request(activity, "banner", "appid", appid, "uid", uid, "version", Config.version_code);
	}

	public static long contentlist(BaseActivity activity, String appid, String uid, int type, String date, int page) {
		return request(activity, "contentlist", "appid", appid, "uid", uid, "type", "" + type, "date", date, "page", "" + page);
	}

	public static long classifycontent(BaseActivity activity, String appid, String uid, String cid, int page) {
		return request(activity, "classifycontent", "appid", appid, "uid", uid, "cid", cid, "page", "" + page);
	}

	public static long operatorCount(BaseActivity activity, String appid, String uid, int type, String id) {
		return request(activity, "operatorCount", "appid", appid, "uid", uid, "type", "" + type, "id", id);
	}

	/**
	 * appid arrives here as an int and is turned into text, unlike in the other calls.
	 */
	public static long update(BaseActivity activity, int appid, String uid, String version) {
		return request(activity, "update", "appid", "" + appid, "uid", uid, "version", version);
	}

	public static long sendreview(BaseActivity activity, String appid, String uid, String cid, String content) {
		return request(activity, "sendreview", "appid", appid, "uid", uid, "cid", cid, "content", content);
	}

	public static long reviewlist(BaseActivity activity, String appid, String uid, String cid, int page) {
		return request(activity, "reviewlist", "appid", appid, "uid", uid, "cid", cid, "page", "" + page);
	}

	public static long recommend(BaseActivity activity, String appid, String uid, int page) {
		return request(activity, "recommend", "appid", appid, "uid", uid, "page", "" + page);
	}

	public static long feedback(BaseActivity activity, String appid, String uid, String content) {
		return request(activity, "feedback", "appid", appid, "uid", uid, "content", content);
	}

	private static long request(final BaseActivity activity, final String name, final String... params) {
		final long flag = flags.incrementAndGet();
		// Created on the calling thread but bound to the main looper, so the reply reaches the
		// main thread whoever calls.
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				HttpURLConnection conn = null;
				try {
					StringBuilder url = new StringBuilder(API).append(name);
					for (int i = 0; i < params.length; i += 2) {
						// Pairs are read two at a time, and a null value is sent as empty. Names
						// are appended as they are, while values are encoded as UTF-8, so type 1
						// with id "a b" becomes "&type=1&id=a+b".
						url.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
					}
					conn = (HttpURLConnection) new URL(url.toString()).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					int code = conn.getResponseCode();
					// Any status other than 200 goes to onHttpFail with that status and no body.
					if (code != 200) {
						reply(main, activity, null, code, flag);
						return;
					}
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					// All bytes are collected first and decoded once, so a multibyte UTF-8
					// character split across two reads stays whole.
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
					String result = out.toString("UTF-8");
					// These side effects run on the worker thread before the reply is posted, so
					// the new banners and marks are in place when onHttpSuccess runs.
					if ("banner".equals(name)) {
						DataModel.paramBanner(result);
					} else if ("operatorCount".equals(name) && new JSONObject(result).optInt("status") == 200) {
						// The indexes follow operatorCount's argument order: appid and uid fill 0
						// to 3, so params[5] is the type value and params[7] is the id. A reply
						// whose status is not 200 still reaches onHttpSuccess, just unrecorded.
						DataModel.recordOperator(activity, Integer.parseInt(params[5]), params[7]);
					}
					reply(main, activity, result, 0, flag);
				} catch (Exception e) {
					// Any exception, including a JSON parse failure in the banner or operatorCount
					// branch, is reported as -1 and the body is dropped.
					reply(main, activity, null, -1, flag);
				} finally {
					// conn stays null when building the URL or opening the connection fails.
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
		return flag;
	}

	private static void reply(Handler main, final BaseActivity activity, final String result, final int code, final long flag) {
		main.post(new Runnable() {
			public void run() {
				// A null result marks failure; an empty successful reply is "" and still counts as
				// success.
				if (result != null) {
					activity.onHttpSuccess(result, flag);
				} else {
					activity.onHttpFail(code, flag);
				}
			}
		});
	}
}
