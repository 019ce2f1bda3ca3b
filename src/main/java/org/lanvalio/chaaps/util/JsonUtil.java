package org.lanvalio.chaaps.util;

import org.json.JSONObject;

/**
 * Reads a value from a JSON object, with a fallback when the key is missing or of another type.
 */
public class JsonUtil {

    public static String getString(JSONObject object, String key, String defaultValue) {
        return object != null ? object.optString(key, defaultValue) : defaultValue;
    }

    public static boolean getBoolean(JSONObject object, String key, boolean defaultValue) {
        return object != null ? object.optBoolean(key, defaultValue) : defaultValue;
    }

    /**
     * The number under key, or 0.
     */
    public static double getDoubleDirect(JSONObject object, String key) {
        return object != null ? object.optDouble(key, 0) : 0;
    }
}
