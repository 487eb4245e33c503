/*
 * Static helpers that read strings and booleans from minimal-json objects, with defaults.
 * getCopOrConfigString reads the loaded config, so ULConfig.init must have run first; otherwise
 * the config is null and the call throws.
 */
package cn.norrovia.utils;

import cn.norrovia.core.ULConfig;

import com.eclipsesource.json.JsonObject;

public class ULTool {

    /** The config's string under key, else defaultValue. */
    public static String getCopOrConfigString(String key, String defaultValue) {
        return GetJsonVal(ULConfig.getConfigJsonObject(), key, defaultValue);
    }

    public static String GetJsonVal(JsonObject json, String key, String defaultValue) {
        return json.getString(key, defaultValue);
    }

    public static boolean GetJsonValBoolean(JsonObject json, String key, boolean defaultValue) {
        return json.getBoolean(key, defaultValue);
    }

    public static String[] getStrArray(String... values) {
        return values;
    }
}
