/*
 * Turns a file into a content Uri through FileProvider, with the authority built as package name
 * plus ".fileprovider"; that authority must match the provider declared for the app.
 */
package app.util;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 文件转 content:// Uri（FileProvider，authority 为 包名 + ".fileprovider"）
 */
public final class UriUtil {

    private UriUtil() {
    }

    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
