/*
 * Saves and restores a User by reflecting over the fields declared on its class, storing each as a
 * string in "user.data.properties" in the app cache directory. Values are written with toString,
 * and loading parses them back by field type. A save followed by a load therefore returns int,
 * boolean and String fields unchanged, except null strings, which come back as "". clearUserData
 * removes the file, after which loadUser returns a User with only its default values.
 */
package app.cache;

import android.content.Context;

import com.zennevel.mall.entity.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Properties;

public final class UserDataStore {

    /** Writes every declared field of the user into the cache properties file. */
    public static void saveUser(Context context, User user) {
        FileOutputStream fst = null;
        try {
            File targetFile = new File(context.getCacheDir(), "user.data.properties");
            boolean isFileReady = true;
            if (!targetFile.exists()) {
                isFileReady = targetFile.createNewFile();
            }
            if (isFileReady) {
                Properties props = new Properties();
                fst = new FileOutputStream(targetFile);
                // getDeclaredFields covers only fields declared on the runtime class, not
                // inherited ones; setAccessible lets private fields be read.
                for (Field field : user.getClass().getDeclaredFields()) {
                    field.setAccessible(true);
                    // The int branch compares simple type names. An int field is read as a boxed
                    // Integer, never null, so an age of 30 is stored as "30".
                    if (field.getType().getSimpleName().equals(int.class.getSimpleName())) {
                        if (field.get(user) == null) {
                            props.setProperty(field.getName(), "0");
                        } else {
                            props.setProperty(field.getName(), field.get(user).toString());
                        }
                    } else {
                        // Null values of other types are stored as "", and booleans as "true" or
                        // "false".
                        if (field.get(user) == null) {
                            props.setProperty(field.getName(), "");
                        } else {
                            props.setProperty(field.getName(), field.get(user).toString());
                        }
                    }
                }
                // The header comment holds the current epoch milliseconds.
                props.store(fst, String.valueOf(System.currentTimeMillis()));
            }
        } catch (IOException | IllegalAccessException e) {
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

    /** Restores the user from the cache properties file, field by field. */
    public static User loadUser(Context context) {
        User user = new User();
        InputStream fsr = null;
        try {
            File targetFile = new File(context.getCacheDir(), "user.data.properties");
            // Without the file, the fresh User is returned untouched.
            if (targetFile.exists()) {
                Properties props = new Properties();
                fsr = new FileInputStream(targetFile);
                props.load(fsr);
                for (Field field : user.getClass().getDeclaredFields()) {
                    field.setAccessible(true);
                    if (field.getType().getSimpleName().equals(int.class.getSimpleName())) {
                        // Absent int keys become 0. A stored value that is not a number makes
                        // parseInt throw NumberFormatException, which is not caught here and
                        // reaches the caller.
                        field.set(user, Integer.parseInt(props.getProperty(field.getName(), "0")));
                    } else if (field.getType().getSimpleName().equals(boolean.class.getSimpleName())) {
                        // parseBoolean yields true only for "true" in any case, so an absent or
                        // other value gives false.
                        field.set(user, Boolean.parseBoolean(props.getProperty(field.getName(), "false")));
                    } else {
                        // Every remaining field receives the stored string, so those fields must
                        // be String-typed.
                        field.set(user, props.getProperty(field.getName(), ""));
                    }
                }
            }
        } catch (IOException | IllegalAccessException e) {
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
        return user;
    }

    public static void clearUserData(Context context) {
        File targetFile = new File(context.getCacheDir(), "user.data.properties");
        if (targetFile.exists()) {
            // The result of delete is not checked.
            targetFile.delete();
        }
    }

}
