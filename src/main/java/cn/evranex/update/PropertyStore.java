/*
 * Keeps small key-value settings files in the Android folder at the root of external storage,
 * reading them with loadProperties and writing them back with saveProperties. Both methods create
 * that folder if needed, and neither reports failure: a missing or unreadable file loads as an
 * empty Properties, and a failed save is silently dropped.
 */
package cn.evranex.update;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

final class PropertyStore {
    /**
     * Returns null when external storage is not mounted; it uses the same check as
     * ApkDownloader.getStoragePath.
     */
    static String getExternalStoragePath() {
        String path;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().toString();
        } else {
            path = null;
        }
        return path;
    }

    static Properties loadProperties(String fileName) {
        Properties properties = new Properties();
        String storagePath = getExternalStoragePath();
        FileInputStream inputStream = null;
        try {
            File dir = new File(storagePath + "/Android");
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File file = new File(storagePath + "/Android", fileName);
            inputStream = new FileInputStream(file);
            properties.load(inputStream);
        } catch (Exception e) {
            // Unreadable or missing file yields empty properties
            properties = new Properties();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }

        return properties;
    }

    static void saveProperties(Properties properties, String fileName) {
        FileOutputStream outputStream = null;
        String storagePath = getExternalStoragePath();
        // Every save stamps LastSaveTime with the current time in milliseconds, so the caller's
        // Properties object is changed even if writing then fails.
        properties.put("LastSaveTime", String.valueOf(System.currentTimeMillis()));
        try {
            File dir = new File(storagePath + "/Android");
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File file = new File(storagePath + "/Android", fileName);
            outputStream = new FileOutputStream(file);
            properties.save(outputStream, null);
        } catch (Exception e) {
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
