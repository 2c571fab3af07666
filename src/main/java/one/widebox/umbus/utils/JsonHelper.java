/*
 * Converts objects to and from JSON through one shared Gson. Every Date it writes or reads uses
 * the DATE_AND_TIME layout, so a date in any other layout fails to parse.
 */
package one.widebox.umbus.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JsonHelper {
    /**
     * A Gson instance is safe to share across threads once built, so a single instance serves
     * every call.
     */
    private static final Gson GSON = new GsonBuilder().setDateFormat(StringHelper.DATE_AND_TIME).create();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
