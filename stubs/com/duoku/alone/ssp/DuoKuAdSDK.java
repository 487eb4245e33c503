// Stand-in for the DuoKu ad SDK, which can't be had here. It serves no real ads: it answers later
// on the main looper, as a network would, from its input (the network state, the seat id), and
// keeps the last listener of each kind so that the viewer's acts (click, close, watched to the
// end) are fired by the caller.
package com.duoku.alone.ssp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.duoku.alone.ssp.entity.ViewEntity;
import com.duoku.alone.ssp.listener.CallBackListener;
import com.duoku.alone.ssp.listener.InitListener;
import com.duoku.alone.ssp.listener.TimeOutListener;

public class DuoKuAdSDK {

    private static final DuoKuAdSDK instance = new DuoKuAdSDK();
    private static final int NO_AD = 40001;

    public Context initContext;
    public ViewEntity lastViewEntity;
    public TimeOutListener splashListener;
    public TimeOutListener blockListener;
    public CallBackListener videoListener;

    public static DuoKuAdSDK getInstance() {
        return instance;
    }

    public void init(Context context, final InitListener listener) {
        initContext = context;
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        final boolean online = network != null && network.isConnected();
        later(new Runnable() {
            @Override
            public void run() {
                if (online) {
                    listener.onBack(0, "init ok");
                } else {
                    listener.onBack(-1, "no network");
                }
            }
        });
    }

    public void showSplashScreenView(Activity activity, ViewEntity entity, ViewGroup container, TimeOutListener listener) {
        lastViewEntity = entity;
        splashListener = listener;
        if (entity.getSeatId() > 0) {
            // The placeholder for the ad
            View ad = new View(activity);
            ad.setBackgroundColor(Color.rgb(230, 120, 20));
            container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        answer(entity, listener);
    }

    public void showBlockView(Activity activity, ViewEntity entity, TimeOutListener listener) {
        lastViewEntity = entity;
        blockListener = listener;
        answer(entity, listener);
    }

    private void answer(final ViewEntity entity, final TimeOutListener listener) {
        later(new Runnable() {
            @Override
            public void run() {
                if (entity.getSeatId() > 0) {
                    listener.onSuccess("seat " + entity.getSeatId());
                } else {
                    listener.onFailed(NO_AD);
                }
            }
        });
    }

    public void cacheVideo(Activity activity, final ViewEntity entity, final CallBackListener listener) {
        lastViewEntity = entity;
        videoListener = listener;
        later(new Runnable() {
            @Override
            public void run() {
                if (entity.getSeatId() > 0) {
                    listener.onReady();
                } else {
                    listener.onFailMsg("no video for seat " + entity.getSeatId());
                }
            }
        });
    }

    public void showVideoImmediate(Activity activity, ViewEntity entity) {
    }

    public void onDestorySplash() {
        splashListener = null;
    }

    public void onDestoryBlock() {
        blockListener = null;
    }

    public void onDestoryVideo() {
        videoListener = null;
    }

    private static void later(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
