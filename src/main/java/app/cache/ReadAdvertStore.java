/*
 * Records which advert ids have been seen, as keys of a properties file in the app cache
 * directory, each mapped to the value "OK". Nothing is held in memory. getContent and isRead read
 * the file on every call, and markRead reads the whole set, adds one id and rewrites the file. A
 * missing or unreadable file reads as an empty set, so every id then counts as unread.
 */
package app.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public class ReadAdvertStore extends BaseStore {

    public final String fileName;
    public final Context context;

    public ReadAdvertStore(Context context) {
        // The file sits directly in the cache directory, not in a subfolder.
        fileName = "tb_home_advert_read.properties";
        this.context = context;
    }

    public static ReadAdvertStore create(Context context) {
        return new ReadAdvertStore(context);
    }

    /** Returns the ids of all adverts recorded as read. */
    public final Set<String> getContent() {
        Set<String> result = new HashSet<String>();
        File targetFile = new File(context.getCacheDir(), fileName);
        InputStream fsr = null;
        try {
            // If the file does not exist yet, this throws FileNotFoundException, which is caught
            // and the empty set returned.
            fsr = new FileInputStream(targetFile);
            Properties props = new Properties();
            props.load(fsr);
            Set<String> datas = props.stringPropertyNames();
            if (datas != null) {
                result.addAll(datas);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        } finally {
            if (fsr != null) {
                try {
                    fsr.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return result;
    }

    public void markRead(int ad_id) {
        // Read-modify-write: with id 3 already stored, markRead(7) writes both 3=OK and 7=OK.
        // Marking an id twice leaves a single key, because the set drops duplicates.
        Set<String> c = getContent();
        c.add(String.valueOf(ad_id));
        File targetFile = new File(context.getCacheDir(), fileName);
        OutputStream fst = null;
        try {
            boolean isFileReady = true;
            if (!targetFile.exists()) {
                isFileReady = targetFile.createNewFile();
            }
            if (isFileReady) {
                Properties props = new Properties();
                // Opening the stream truncates the file, so the whole set gathered above must be
                // written back.
                fst = new FileOutputStream(targetFile);
                for (String item : c) {
                    props.setProperty(item, "OK");
                }
                props.store(fst, "NEW UPDATE");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fst != null) {
                try {
                    fst.flush();
                    fst.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean isRead(int ad_id) {
        boolean result = false;
        File targetFile = new File(context.getCacheDir(), fileName);
        InputStream fsr = null;
        try {
            fsr = new FileInputStream(targetFile);
            Properties props = new Properties();
            props.load(fsr);
            Set<String> datas = props.stringPropertyNames();
            if (datas != null) {
                // Ids are matched as decimal strings, the same form markRead stores, so 7 matches
                // the key "7".
                result = datas.contains(String.valueOf(ad_id));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fsr != null) {
                try {
                    fsr.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

}
