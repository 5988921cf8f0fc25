/*
 * Reads and writes strings in the private "SPUser" preferences file; the FCM token methods are the
 * same calls under other names.
 */
package com.mibevia.zeninfosysbroadcast.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUser {

    private static final String PREFERENCES = "SPUser";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void setString(Context context, String key, String value) {
        // apply() writes to disk in the background, but reads in the same process see the new
        // value at once.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        // A key that was never set reads as "", not null.
        return getPreferences(context).getString(key, "");
    }

    public static void setFCMToken(Context context, String key, String token) {
        setString(context, key, token);
    }

    public static String getFCMToken(Context context, String key) {
        return getString(context, key);
    }
}
