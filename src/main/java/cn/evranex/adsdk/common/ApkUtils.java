/*
 * Treats a path as an APK only when its name ends in .apk in any case and the file's first two
 * bytes are the ZIP signature P and K. An unreadable file counts as no APK.
 */
package cn.evranex.adsdk.common;

import android.content.Context;

import java.io.FileInputStream;
import java.io.InputStream;

public final class ApkUtils {
  public static boolean isApkFile(Context context, String path) {
    if (!path.toLowerCase().endsWith(".apk")) {
      return false;
    }
    try {
      InputStream in = new FileInputStream(path);
      try {
        return in.read() == 'P' && in.read() == 'K';
      } finally {
        in.close();
      }
    } catch (Exception e) {
      return false;
    }
  }
}
