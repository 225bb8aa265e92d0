/*
 * Keeps the application context from the first init call; later calls leave it unchanged.
 */
package cn.evranex.adsdk.common;

import android.content.Context;

public final class SdkBootstrap {
  private static Context appContext;

  public static synchronized void init(Context context) {
    if (appContext == null) {
      appContext = context.getApplicationContext();
    }
  }
}
