/*
 * Both methods open the named private preferences file on each call, so any file name works
 * without setup.
 */
package one.widebox.umbus.utils;

import android.content.Context;

/**
 * Strings kept in the SharedPreferences file that each call names.
 */
public class PreferencesUtils {

    public static String getString(Context context, String file, String key, String defaultValue) {
        // Returns defaultValue when the key has never been written.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void putString(Context context, String file, String key, String value) {
        // apply writes to disk in the background, but a getString right after already sees the new
        // value in memory.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
