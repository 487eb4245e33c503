// Stand-in for the DuoKu ad SDK, which can't be had here: the init callback.
package com.duoku.alone.ssp.listener;

public interface InitListener {
    void onBack(int code, String desc);
}
