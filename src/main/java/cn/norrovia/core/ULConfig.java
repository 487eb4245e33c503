/*
 * Loads assets/ulconfig.json once into a static JsonObject that the rest of the SDK reads through
 * getConfigJsonObject. init must run before that getter, which returns null until then.
 */
package cn.norrovia.core;

import android.content.Context;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * The SDK's configuration, assets/ulconfig.json.
 */
public class ULConfig {

    private static JsonObject config;

    /** Reads the config the first time; later calls keep what was read. */
    public static void init(Context context) {
        if (config != null) {
            return;
        }
        // A missing asset becomes an IllegalStateException, so module loading on the splash screen
        // cannot go on without a config.
        try (Reader reader = new InputStreamReader(context.getAssets().open("ulconfig.json"), "UTF-8")) {
            config = Json.parse(reader).asObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read ulconfig.json", e);
        }
    }

    public static JsonObject getConfigJsonObject() {
        return config;
    }
}
