package one.widebox.umbus.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringHelper {
    /**
     * The layout of every date and time that the app stores or exchanges with the server.
     */
    public static final String DATE_AND_TIME = "yyyy-MM-dd HH:mm:ss";

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    public static String trim(String str) {
        return str == null ? null : str.trim();
    }

    /**
     * Returns null when the text is not in the DATE_AND_TIME layout.
     */
    public static Date parseDateAndTime(String str) {
        try {
            return new SimpleDateFormat(DATE_AND_TIME, Locale.US).parse(str);
        } catch (ParseException e) {
            LogUtils.e("StringHelper parseDateAndTime " + str);
            return null;
        }
    }
}
