package app.core.base.common.push.hms;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Saves the HMS push token under "token" in hms.push.token.properties in the cache directory.
 */
public class TokenStore {

    public static void save(Context context, String token) {
        FileOutputStream fst = null;
        try {
            File targetFile = new File(context.getCacheDir(), "hms.push.token.properties");
            Properties props = new Properties();
            // Properties rejects null values, so a null token is stored as "".
            props.setProperty("token", token == null ? "" : token);
            fst = new FileOutputStream(targetFile);
            props.store(fst, String.valueOf(System.currentTimeMillis()));
            fst.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fst != null) {
                try {
                    fst.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
