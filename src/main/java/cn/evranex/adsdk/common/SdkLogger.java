/*
 * Logs under one tag. Debug output is written only once init has found the tag loggable at DEBUG,
 * while info always logs.
 */
package cn.evranex.adsdk.common;

import android.util.Log;

public final class SdkLogger {
  private static final String TAG = "ADNET-AD";
  private static boolean debug;

  public static void init() {
    debug = Log.isLoggable(TAG, Log.DEBUG);
  }

  public static void d(String msg) {
    if (debug) {
      Log.d(TAG, msg);
    }
  }

  public static void debug(String msg) {
    d(msg);
  }

  public static void info(String msg) {
    Log.i(TAG, msg);
  }

  public static void trace() {
    // Index 1 of the stack trace is the frame of trace's caller, so that frame is what gets
    // logged.
    d(new Throwable().getStackTrace()[1].toString());
  }
}
