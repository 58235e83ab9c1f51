package app.util;

import android.content.Context;

import java.io.File;

public class StorageDirs {


    public static File getDownloadDir(Context ctx){
        File downloadDir = new File(ctx.getExternalCacheDir(), "download");
        if (!downloadDir.exists()){
            boolean mkSuccess = downloadDir.mkdirs();
            if (mkSuccess){
                String message = "file = " + downloadDir.getPath();
            }
        }
        return downloadDir;
    }

    public static File getImageDir(Context ctx){
        File imageDir = new File(ctx.getExternalCacheDir(), "images");
        if (!imageDir.exists()){
            boolean mkSuccess = imageDir.mkdirs();
            if (mkSuccess){
                String message = "file = " + imageDir.getPath();
            }
        }
        return imageDir;
    }
}
