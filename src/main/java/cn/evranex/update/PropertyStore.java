package cn.evranex.update;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

final class PropertyStore {
    static String getExternalStoragePath() {
        String path;
        if (Environment.getExternalStorageState().equals("mounted")) {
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
            File dir = new File((new StringBuilder()).append(storagePath).append("/Android").toString());
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File file = new File((new StringBuilder()).append(storagePath).append("/Android").toString(), fileName);
            FileInputStream openedStream = new FileInputStream(file);
            inputStream = openedStream;
            properties.load(openedStream);
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        } catch (Exception e) {
            // Unreadable or missing file yields empty properties
            properties = new Properties();
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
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
        properties.put("LastSaveTime", (new StringBuilder()).append(System.currentTimeMillis()).toString());
        try {
            File dir = new File((new StringBuilder()).append(storagePath).append("/Android").toString());
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File file = new File((new StringBuilder()).append(storagePath).append("/Android").toString(), fileName);
            FileOutputStream openedStream = new FileOutputStream(file);
            outputStream = openedStream;
            properties.save(openedStream, null);
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
        } catch (Exception e) {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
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
