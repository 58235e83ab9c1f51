/*
 * Writes the token through PrefStore and replaces any earlier value; a null token is stored as
 * empty.
 */
package app.core.base.common.push.hms;

import android.content.Context;

import app.util.PrefStore;

/**
 * Saves the HMS push token in hms.push.token.properties in the cache directory.
 */
public class TokenStore {

    public static void save(Context context, String token) {
        PrefStore.put(context, "hms.push.token.properties", token);
    }
}
