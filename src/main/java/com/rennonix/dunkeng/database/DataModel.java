/*
 * Parses the list-shaped replies that HttpRequest fetches, records love and collect marks in the
 * "dunkeng" preferences, and stores collected items in the collect table of "dunkeng.db". Every
 * parser reads a "list" array with opt getters, so a missing key becomes an empty string or 0 and
 * a missing array becomes an empty list. A reply that is not a JSON object throws JSONException.
 * Each database method opens its own helper and closes the database before returning. paramBanner
 * overwrites shared static state: adBannerLists and the update fields of Common.
 */
package com.rennonix.dunkeng.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rennonix.dunkeng.Common;
import com.rennonix.dunkeng.R;
import com.rennonix.dunkeng.been.APP;
import com.rennonix.dunkeng.been.BannerBean;
import com.rennonix.dunkeng.been.ContentBeen;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the server's JSON replies into beans and keeps the local collection in SQLite.
 */
public class DataModel {

	/**
	 * The banners of the last banner reply, shown by MoreMain.
	 */
	public static ArrayList<BannerBean> adBannerLists;

	/**
	 * getContentFromDB reads the cursor by position in this order, 0 for id through 9 for review,
	 * so changing one needs the other changed too.
	 */
	private static final String[] COLUMNS = { "id", "content", "bigimage", "width", "height", "time", "love", "collect", "share", "review" };

	/**
	 * The JSON key "collect" goes into conllet, and the row type is copied from the reply.
	 */
	public static ArrayList<ContentBeen> paramContentList(Context context, String result) throws JSONException {
		ArrayList<ContentBeen> list = new ArrayList<ContentBeen>();
		JSONArray array = new JSONObject(result).optJSONArray("list");
		// Checking array != null in the loop condition turns a missing "list" into an empty result
		// instead of an exception. An element that is not an object still throws from
		// getJSONObject.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			ContentBeen been = new ContentBeen();
			been.setId(o.optString("id"));
			been.setType(o.optInt("type"));
			been.setContent(o.optString("content"));
			been.setBigimage(o.optString("bigimage"));
			been.setWidth(o.optInt("width"));
			been.setHeight(o.optInt("height"));
			been.setTime(o.optLong("time"));
			been.setLove(o.optInt("love"));
			been.setConllet(o.optInt("collect"));
			been.setShare(o.optInt("share"));
			been.setReview(o.optInt("review"));
			list.add(been);
		}
		return list;
	}

	/**
	 * Maps the same "list" shape to APP beans, reading the package name from the key "package".
	 */
	public static ArrayList<APP> paramsAPP(Context context, String result) throws JSONException {
		ArrayList<APP> list = new ArrayList<APP>();
		JSONArray array = new JSONObject(result).optJSONArray("list");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			APP app = new APP();
			app.setId(o.optString("id"));
			app.setName(o.optString("name"));
			app.setIcon(o.optString("icon"));
			app.setUrl(o.optString("url"));
			app.setPackageName(o.optString("package"));
			app.setDescription(o.optString("description"));
			list.add(app);
		}
		return list;
	}

	/**
	 * Keeps the banners and the update offer of a banner reply.
	 */
	public static void paramBanner(String result) throws JSONException {
		// HttpRequest calls this on its worker thread for every banner reply, before the reply is
		// posted to the activity.
		JSONObject json = new JSONObject(result);
		ArrayList<BannerBean> list = new ArrayList<BannerBean>();
		JSONArray array = json.optJSONArray("list");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			BannerBean banner = new BannerBean();
			banner.setTitle(o.optString("title"));
			banner.setImage_url(o.optString("image_url"));
			banner.setSkip_url(o.optString("skip_url"));
			banner.setType(o.optInt("type"));
			list.add(banner);
		}
		// The new list replaces the old one whole, so a reply with no banners empties it. The
		// update fields become empty strings when absent.
		adBannerLists = list;
		Common.getInstance().update_content = json.optString("update_content");
		Common.getInstance().update_url = json.optString("update_url");
	}

	/**
	 * Records a love (1 marks, 2 unmarks) or collect (4 marks, 5 unmarks) mark as "#id#" in the
	 * preference that PictureAdapter reads.
	 */
	public static void recordOperator(Context context, int type, String id) {
		// Returning early leaves both mark strings untouched.
		if (type == 3) {
			return;
		}
		// Any type other than 1 or 2 reaches the collect marks. A value such as 6 lands here and
		// acts as an unmark, since only 4 appends.
		String key = type == 1 || type == 2 ? "operator_love" : "operator_collect";
		SharedPreferenceUtil sp = SharedPreferenceUtil.getInstance(context);
		String mark = "#" + id + "#";
		// Removing the mark first keeps each id at most once. With marks "#a##b#" and id a, type 4
		// gives "#b##a#" and type 5 gives "#b#". The # on both sides stops id 1 from matching
		// inside "#12#". A missing key reads as "", so the first mark simply becomes "#a#".
		String marks = sp.getString(key).replace(mark, "");
		sp.putString(key, type == 1 || type == 4 ? marks + mark : marks);
	}

	/**
	 * Moves the item's count once for an accepted love (1 up, 2 down) or collect (4 up, 5 down).
	 */
	public static void countOperator(ContentBeen been, int type) {
		// Other types add 0 to both counts. For example, love 10 with type 2 becomes 9, and type 3
		// changes nothing.
		been.setLove(been.getLove() + (type == 1 ? 1 : type == 2 ? -1 : 0));
		been.setConllet(been.getConllet() + (type == 4 ? 1 : type == 5 ? -1 : 0));
	}

	/**
	 * The app's own promo row (type 1); PictureMain puts it at index 5 of page 1 and ahead of each
	 * later page.
	 */
	public static ContentBeen getAdContent(Context context, int pageNo) {
		// Each call returns a fresh bean whose id is null and whose counts are 0; only type and
		// the ad fields are set.
		ContentBeen been = new ContentBeen();
		been.setType(1);
		been.setAdName("省钱助手");
		been.setAdContent("购物先领券，天天省钱");
		been.setAdLocalImage(context.getResources().getDrawable(R.drawable.ad_shengqian));
		been.setPackageName("com.mile.zhuanqian");
		been.setDownloadUrl("http://files.example/apk/742db1a.apk");
		return been;
	}

	/**
	 * Deleting before inserting keeps one row per id. The re-inserted row gets a new _id, so it
	 * sorts as newest in getContentFromDB.
	 */
	public static void addContentColloct(Context context, ContentBeen been) {
		ContentValues values = new ContentValues();
		values.put("id", been.getId());
		values.put("content", been.getContent());
		values.put("bigimage", been.getBigimage());
		values.put("width", been.getWidth());
		values.put("height", been.getHeight());
		values.put("time", been.getTime());
		values.put("love", been.getLove());
		values.put("collect", been.getConllet());
		values.put("share", been.getShare());
		values.put("review", been.getReview());
		SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
		db.delete("collect", "id=?", new String[] { been.getId() });
		db.insert("collect", null, values);
		db.close();
	}

	/**
	 * Deleting an id that is not stored changes nothing.
	 */
	public static void delContentColloct(Context context, String id) {
		SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
		db.delete("collect", "id=?", new String[] { id });
		db.close();
	}

	/**
	 * The collected items, newest first, limit rows from offset.
	 */
	public static ArrayList<ContentBeen> getContentFromDB(Context context, int offset, int limit) {
		ArrayList<ContentBeen> list = new ArrayList<ContentBeen>();
		SQLiteDatabase db = new DBHelper(context).getReadableDatabase();
		// "offset,limit" is SQLite's LIMIT offset, count form. Offset 20 with limit 10 returns the
		// 21st to 30th rows by descending _id.
		Cursor c = db.query("collect", COLUMNS, null, null, null, null, "_id DESC", offset + "," + limit);
		// Columns are read by position, following the COLUMNS order.
		while (c.moveToNext()) {
			ContentBeen been = new ContentBeen();
			been.setId(c.getString(0));
			been.setContent(c.getString(1));
			been.setBigimage(c.getString(2));
			been.setWidth(c.getInt(3));
			been.setHeight(c.getInt(4));
			been.setTime(c.getLong(5));
			been.setLove(c.getInt(6));
			been.setConllet(c.getInt(7));
			been.setShare(c.getInt(8));
			been.setReview(c.getInt(9));
			list.add(been);
		}
		c.close();
		db.close();
		return list;
	}

	/**
	 * Opens "dunkeng.db" at version 1 and creates the collect table the first time. _id orders
	 * rows by insertion, and id holds the server's item id.
	 */
	private static class DBHelper extends SQLiteOpenHelper {

		DBHelper(Context context) {
			super(context, "dunkeng.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE collect (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, content TEXT, bigimage TEXT,"
					+ " width INTEGER, height INTEGER, time INTEGER, love INTEGER, collect INTEGER, share INTEGER, review INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
