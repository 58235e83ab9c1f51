/*
 * Stores each key as its own properties file in the app cache directory, using the key directly as
 * the file name. The system may delete cache files when storage runs low, so a value can disappear
 * and then read back as "". Both methods are synchronized on the class, so reads and writes
 * through PrefStore in one process do not interleave.
 */
package app.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 简单的键值存储：每个 key 是缓存目录下的一个 properties 文件（如 "login.account.properties"），
 * 值保存在其中的 "value" 属性下。
 */
public final class PrefStore {

    private static final String VALUE = "value";

    private PrefStore() {
    }

    /** 读取保存的值，没有时返回 "" */
    public static synchronized String getString(Context context, String key) {
        String result = "";
        InputStream fsr = null;
        try {
            File targetFile = new File(context.getCacheDir(), key);
            // A missing file gives "" without error, and so does an existing file that lacks the
            // value property.
            if (targetFile.exists()) {
                Properties props = new Properties();
                fsr = new FileInputStream(targetFile);
                props.load(fsr);
                result = props.getProperty(VALUE, "");
            }
        } catch (IOException e) {
            // Read errors are logged and also give "", so callers cannot tell a failure from an
            // absent value.
            e.printStackTrace();
        } finally {
            if (fsr != null) {
                try {
                    fsr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /** 保存值（null 按 "" 保存），覆盖之前的值 */
    public static synchronized void put(Context context, String key, String value) {
        FileOutputStream fst = null;
        try {
            File targetFile = new File(context.getCacheDir(), key);
            boolean isFileReady = true;
            if (!targetFile.exists()) {
                // If createNewFile reports false, nothing is written and the call returns
                // silently.
                isFileReady = targetFile.createNewFile();
            }
            if (isFileReady) {
                Properties props = new Properties();
                props.setProperty(VALUE, value == null ? "" : value);
                // Opening the stream truncates the file, and the file is rewritten with a single
                // property, so each put replaces the previous value entirely.
                fst = new FileOutputStream(targetFile);
                // The comment line written by store holds the current time in milliseconds;
                // getString ignores it.
                props.store(fst, String.valueOf(System.currentTimeMillis()));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fst != null) {
                try {
                    fst.flush();
                    fst.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
