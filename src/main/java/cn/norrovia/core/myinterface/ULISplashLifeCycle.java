package cn.norrovia.core.myinterface;

/**
 * The splash screen's lifecycle, passed on by ULSplashActivity.
 */
public interface ULISplashLifeCycle {
    void onSplashCreate();

    void onSplashStart();

    void onSplashResume();

    void onSplashPause();

    void onSplashStop();

    void onSplashRestart();

    void onSplashDestroy();
}
