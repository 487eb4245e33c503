// Stand-in for the DuoKu ad SDK, which can't be had here: the video callbacks.
package com.duoku.alone.ssp.listener;

public interface CallBackListener {
    void onReady();

    void onComplete();

    /** 1: closed, 2: clicked. */
    void onClick(int type);

    void onFailMsg(String msg);
}
