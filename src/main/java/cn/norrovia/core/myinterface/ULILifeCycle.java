/*
 * A module implements these to follow the game activity's Android lifecycle, one method per
 * activity callback, including onActivityResult with its request and result codes.
 */
package cn.norrovia.core.myinterface;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * The game activity's lifecycle, as a module sees it.
 */
public interface ULILifeCycle {
    void onCreate();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onRestart();

    void onDestroy();

    void onBackPressed();

    void onNewIntent(Intent intent);

    void onConfigurationChanged(Configuration configuration);

    void onAttachedToWindow();
}
