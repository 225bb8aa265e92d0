/*
 * Builds the ad-request and update-check URLs from CaseeAdView's static app and device settings.
 * fetchAd sends a blocking GET, reads the whole reply as one JSON object and turns it into AdData
 * only when its status field is 200. getUpdateInfo only builds a URL and sends nothing.
 */
package cn.evranex.adsdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;

final class AdFetcher {

  static AdData fetchAd(Context ctx, CaseeAdView view) {
    try {
      // Orientation comes from the view only when the context is an Activity; otherwise 1 is sent.
      // URLEncoder.encode without a charset uses the platform's default encoding.
      String url = "http://wap.adnet.example:88/getad.php?sid="
          + URLEncoder.encode(CaseeAdView.getAppId()) + "&cid="
          + URLEncoder.encode(CaseeAdView.getEffectiveCid()) + "&test="
          + (CaseeAdView.isTesting() ? 1 : 0) + "&sdkvs="
          + URLEncoder.encode(CaseeAdView.getCaseeSDKVersion()) + "&osv="
          + URLEncoder.encode(CaseeAdView.getOsVersion()) + "&model="
          + URLEncoder.encode(CaseeAdView.getDeviceModel()) + "&ori="
          + (ctx instanceof Activity ? view.getOrientation() : 1) + "&w="
          + view.getAdViewWidth() + "&h=" + view.getAdViewHeight();
      HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
      con.setConnectTimeout(5000);
      con.setReadTimeout(5000);
      // The \A delimiter makes next() return the whole stream as a single token.
      JSONObject jo = new JSONObject(new Scanner(con.getInputStream(), "UTF-8")
          .useDelimiter("\\A").next());
      con.disconnect();
      // A missing status reads as 0 and gives null, and any exception (for example a reply that is
      // not JSON) also gives null, so callers see no ad rather than an error.
      return jo.optInt("status") == 200 ? new AdData(jo) : null;
    } catch (Exception e) {
      return null;
    }
  }

  static String getUpdateInfo(Context ctx) {
    String sid = CaseeAdView.getAppId();
    // When CaseeAdView has no app id, the appid meta-data entry in the manifest is used instead.
    // If that lookup also fails, sid stays null and the URL carries the text "null".
    if (sid == null) {
      try {
        sid = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
            PackageManager.GET_META_DATA).metaData.getString("cn.evranex.adsdk.appid");
      } catch (Exception e) {
      }
    }
    // Unlike fetchAd, this URL's parameters are not URL-encoded.
    return "http://wap.adnet.example:88/sdkupdate/update.php?sid=" + sid
        + "&pacname=" + ctx.getPackageName() + "&sdkvs="
        + CaseeAdView.getCaseeSDKVersion();
  }
}
