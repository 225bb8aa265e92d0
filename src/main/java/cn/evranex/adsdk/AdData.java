/*
 * Holds one ad parsed from the ad server's JSON reply: text, image URL, click link and refresh
 * interval, plus the bitmap that prepare downloads from the image URL.
 */
package cn.evranex.adsdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class AdData {
  private String text;
  private String image;
  private String link;
  private int refreshInterval;
  private Bitmap bitmap;

  AdData(JSONObject jo) {
    text = jo.optString("text");
    image = jo.optString("image");
    link = jo.optString("link");
    // This is -1 when the reply has no "refresh" entry.
    refreshInterval = jo.optInt("refresh", -1);
  }

  /**
   * This is a blocking network call. Any failure, such as a bad URL, a timeout or undecodable
   * data, is swallowed and leaves bitmap null.
   */
  void prepare() {
    try {
      HttpURLConnection con = (HttpURLConnection) new URL(image).openConnection();
      con.setConnectTimeout(5000);
      con.setReadTimeout(5000);
      bitmap = BitmapFactory.decodeStream(con.getInputStream());
      con.disconnect();
    } catch (Exception e) {
    }
  }

  public String getText() {
    return text;
  }

  public String getLink() {
    return link;
  }

  public int getRefreshInterval() {
    return refreshInterval;
  }

  public Bitmap getBitmap() {
    return bitmap;
  }
}
