/*
 * Runnable that fetches every online parameter for one site id and cid with the "getall" request.
 * It copies each key of the JSON reply into LocalParamStore as a string.
 */
package cn.evranex.adsdk;

import android.content.Context;

import java.util.Iterator;

import org.json.JSONObject;

import cn.evranex.adsdk.common.LocalParamStore;

class LocalParamsUpdater implements Runnable {
  private final Context context;
  private final String siteId;
  private final String cid;

  LocalParamsUpdater(Context context, String siteId, String cid) {
    this.context = context;
    this.siteId = siteId;
    this.cid = cid;
  }

  public void run() {
    try {
      // Any exception stops the copy silently; keys stored before it stay stored.
      JSONObject jo = new JSONObject(CaseeAdView.getOnlineParams(context,
          siteId, null, cid, "getall"));
      LocalParamStore store = LocalParamStore.getInstance(context);
      for (Iterator it = jo.keys(); it.hasNext();) {
        String key = (String) it.next();
        // Each put commits on its own, one write per key.
        store.put(key, jo.getString(key));
      }
    } catch (Exception e) {
    }
  }
}
