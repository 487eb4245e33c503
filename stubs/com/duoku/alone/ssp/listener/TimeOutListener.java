// Stand-in for the DuoKu ad SDK, which can't be had here: the splash and interstitial callbacks.
package com.duoku.alone.ssp.listener;

public interface TimeOutListener {
    void onSuccess(String data);

    void onFailed(int code);

    /** 1: closed, 2: clicked. */
    void onClick(int type);
}
