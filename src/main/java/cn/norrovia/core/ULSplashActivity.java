/*
 * Covers the game's activity with a screen that loads the configured modules and asks the ad chain
 * for a splash ad, starting at its first module. Each of its lifecycle callbacks goes to every
 * loaded module implementing ULISplashLifeCycle. The static splashActivity lets removeULSplash
 * finish whichever instance is current.
 */
package cn.norrovia.core;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.norrovia.core.myinterface.ULISplashLifeCycle;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

/**
 * The splash screen over the game's activity: it loads the modules, asks for the splash ad and
 * passes its lifecycle to the modules.
 */
public class ULSplashActivity extends Activity {

    /** The splash screen while it is there, else null. */
    public static ULSplashActivity splashActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set first, so any module code run during onCreate can already reach this screen through
        // the static field.
        splashActivity = this;
        super.onCreate(savedInstanceState);
        // Modules must be loaded before the hooks below, because splashModules reads the loaded
        // list; if modules are already loaded, as for a second splash screen, loading is skipped.
        NorroViaManager.loadModules(this);
        for (ULISplashLifeCycle module : splashModules()) {
            module.onSplashCreate();
        }
        JsonObject request = new JsonObject().add("advId", ULTool.getCopOrConfigString("splash_advid", ""));
        // Index 0 starts the chain at the first loaded ad module; if none serves typeSplash, the
        // game gets failed and this screen is removed.
        ULModuleBaseAdv.showFrom(0, ULModuleBaseAdv.advType.typeSplash, request);
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (ULISplashLifeCycle module : splashModules()) {
            module.onSplashStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (ULISplashLifeCycle module : splashModules()) {
            module.onSplashResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (ULISplashLifeCycle module : splashModules()) {
            module.onSplashPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (ULISplashLifeCycle module : splashModules()) {
            module.onSplashStop();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        for (ULISplashLifeCycle module : splashModules()) {
            module.onSplashRestart();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (ULISplashLifeCycle module : splashModules()) {
            module.onSplashDestroy();
        }
        // Clears the field only while it still points here, so a newer splash screen created
        // before this one is destroyed stays reachable.
        if (splashActivity == this) {
            splashActivity = null;
        }
    }

    private static Iterable<ULISplashLifeCycle> splashModules() {
        return NorroViaManager.getModules(ULISplashLifeCycle.class);
    }

    /** Finishes the splash screen, on the main thread; a second call does nothing. */
    public static void removeULSplash() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (splashActivity != null) {
                    splashActivity.finish();
                }
            }
        });
    }
}
