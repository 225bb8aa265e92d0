/*
 * Builds a view intent for a file from the MIME type of its extension. It returns null when the
 * type is unknown or when no installed activity can handle the intent.
 */
package cn.evranex.adsdk.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

public final class FileIntentUtils {
  public static Intent getOpenFileIntent(Context context, File file) {
    String name = file.getName();
    String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
        name.substring(name.lastIndexOf('.') + 1).toLowerCase());
    if (type == null) {
      return null;
    }
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setDataAndType(Uri.fromFile(file), type);
    return context.getPackageManager().queryIntentActivities(intent, 0)
        .isEmpty() ? null : intent;
  }
}
