/*
 * Persists a url and route pair to a properties file in an "advert" folder of the app cache
 * directory. create builds a store and loads it at once, so the fields start with the last saved
 * values. The setters change only memory until saveToFile writes both keys back. The getters turn
 * null into an empty string.
 */
package app.advert;

import android.content.Context;

import com.huawei.hms.utils.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Properties;

public class AdvertStore {

    public final Context context;
    public final String fileName;

    /**
     * Null until a load finds the file; a successful load sets both url and route, with missing
     * keys becoming "".
     */
    public String url;
    public String route;


    public AdvertStore(Context context) {
        this.fileName = "ad.properties";
        this.context = context;
    }

    public static AdvertStore create(Context context) {
        AdvertStore rs = new AdvertStore(context);
        rs.loadFromFile();
        return rs;
    }

    public void saveToFile() {
        File targetDirFile = new File(context.getCacheDir(), "advert");
        // The directory is created only when absent; if creating it fails, nothing is saved and no
        // error is raised.
        boolean dirReady = targetDirFile.exists() || targetDirFile.mkdir();
        if (dirReady) {
            File targetFile = new File(targetDirFile, fileName);
            OutputStream fst = null;
            try {
                boolean isFileReady = true;
                if (!targetFile.exists()) {
                    isFileReady = targetFile.createNewFile();
                }
                if (isFileReady) {
                    Properties props = new Properties();
                    fst = new FileOutputStream(targetFile);
                    // Properties rejects null values, so url and route must both be set before
                    // saving; otherwise the exception is caught and printed here.
                    props.setProperty("url", url);
                    props.setProperty("route", route);
                    props.store(fst, "NEW UPDATE");
                    fst.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(fst);
            }
        }
    }

    public final void loadFromFile() {
        File targetDirFile = new File(context.getCacheDir(), "advert");
        // A missing directory or file leaves url and route as they were.
        if (targetDirFile.exists()) {
            File targetFile = new File(targetDirFile, fileName);
            FileInputStream fsr = null;
            if (targetFile.exists()) {
                try {
                    fsr = new FileInputStream(targetFile);
                    Properties props = new Properties();
                    props.load(fsr);

                    // Keys absent from the file default to the empty string rather than null.
                    url = props.getProperty("url", "");
                    route = props.getProperty("route", "");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    IOUtils.closeQuietly(fsr);
                }
            }
        }
    }

    public String getUrl() {
        return url == null ? "" : url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRoute() {
        return route == null ? "" : route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

}
