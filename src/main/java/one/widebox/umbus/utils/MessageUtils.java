package one.widebox.umbus.utils;

import android.content.Context;

import one.widebox.umbus.R;

public class MessageUtils {

    /**
     * The text for a result code that has no message of its own.
     */
    public static String get(Context context, Integer code) {
        return context.getString(R.string.app_error_code, code);
    }
}
