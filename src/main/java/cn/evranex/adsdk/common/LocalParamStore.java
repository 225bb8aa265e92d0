/*
 * Thin wrapper over the private "adnet_params" preferences. Each getInstance call makes a new
 * wrapper, and put commits synchronously on the calling thread.
 */
package cn.evranex.adsdk.common;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalParamStore {
  private final SharedPreferences prefs;

  private LocalParamStore(Context context) {
    prefs = context.getSharedPreferences("adnet_params", Context.MODE_PRIVATE);
  }

  public static LocalParamStore getInstance(Context context) {
    return new LocalParamStore(context);
  }

  public String get(String name, String defaultValue) {
    return prefs.getString(name, defaultValue);
  }

  public void put(String name, String value) {
    prefs.edit().putString(name, value).commit();
  }
}
