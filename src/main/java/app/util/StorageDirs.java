/*
 * Returns the subfolders "download" and "images" under the app's external cache directory,
 * creating each one on first use.
 */
package app.util;

import android.content.Context;

import java.io.File;

public class StorageDirs {


    public static File getDownloadDir(Context ctx){
        File downloadDir = new File(ctx.getExternalCacheDir(), "download");
        if (!downloadDir.exists()){
            // The result of mkdirs is not checked, so the returned File may point to a folder that
            // does not exist when creation fails.
            downloadDir.mkdirs();
        }
        return downloadDir;
    }

    public static File getImageDir(Context ctx){
        File imageDir = new File(ctx.getExternalCacheDir(), "images");
        if (!imageDir.exists()){
            imageDir.mkdirs();
        }
        return imageDir;
    }
}
