package cn.norrovia.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.norrovia.events.ULEventDispatcher;

import com.eclipsesource.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's entry: the game calls onCreate and onDestroy from its activity's.
 */
public class NorroViaManager {

    private static final String TAG = "NorroViaManager";
    private static Activity gameActivity;
    // The modules of the config, in load order
    private static final List<Object> modules = new ArrayList<>();

    public static void onCreate(Activity activity) {
        gameActivity = activity;
        activity.startActivity(new Intent(activity, ULSplashActivity.class));
    }

    public static Activity getGameActivity() {
        return gameActivity;
    }

    /** Called by ULSplashActivity: loads the config's modules, unless they are loaded already. */
    static void loadModules(Context context) {
        ULConfig.init(context);
        if (!modules.isEmpty()) {
            return;
        }
        for (JsonValue name : ULConfig.getConfigJsonObject().get("modules").asArray()) {
            try {
                modules.add(Class.forName(name.asString()).getDeclaredConstructor().newInstance());
            } catch (Exception e) {
                ULLog.e(TAG, "cannot load module " + name + ": " + e);
            }
        }
        for (ULModuleBaseAdv adv : getModules(ULModuleBaseAdv.class)) {
            adv.onInitModule();
            adv.initModuleAdv();
        }
    }

    /** The loaded modules of that kind, in load order. */
    public static <T> List<T> getModules(Class<T> kind) {
        List<T> result = new ArrayList<>();
        for (Object module : modules) {
            if (kind.isInstance(module)) {
                result.add(kind.cast(module));
            }
        }
        return result;
    }

    public static void onDestroy() {
        for (ULModuleBaseAdv adv : getModules(ULModuleBaseAdv.class)) {
            adv.onDisposeModule();
        }
        modules.clear();
        ULEventDispatcher.getInstance().removeAllEventListeners();
    }
}
