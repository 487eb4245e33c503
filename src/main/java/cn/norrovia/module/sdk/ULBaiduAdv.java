/*
 * Connects one third-party ad SDK to the module framework for splash, interstitial and video ads;
 * the other ad types are switched off. initModuleAdv registers event listeners, reads slot ids and
 * orientation from config, and starts SDK init. A splash request that arrives before init finishes
 * is kept in splashJson and replayed from the init callback. Each show method builds a ViewEntity
 * (type, direction, seat id), calls the SDK, and turns its callbacks into base-class
 * notifications, failover through showNextAdv, and statistics rows. Closing the splash page
 * depends on both the SDK close click and the splash activity's resume/pause, coordinated through
 * the static mCanJump flag.
 */
package cn.norrovia.module.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.norrovia.core.ULConfig;
import cn.norrovia.core.ULLog;
import cn.norrovia.core.ULModuleBaseAdv;
import cn.norrovia.core.NorroViaManager;
import cn.norrovia.core.ULSplashActivity;
import cn.norrovia.core.myinterface.ULILifeCycle;
import cn.norrovia.core.myinterface.ULISplashLifeCycle;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULTool;

import com.duoku.alone.ssp.DuoKuAdSDK;
import com.duoku.alone.ssp.entity.ViewEntity;
import com.duoku.alone.ssp.listener.CallBackListener;
import com.duoku.alone.ssp.listener.InitListener;
import com.duoku.alone.ssp.listener.TimeOutListener;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * Statistics rows share one nine-field layout: "3", TAG, ad kind, status (branchAdvRequest,
 * success, failed, clicked), reason, group id, advId, the request's "tag" value, and an empty last
 * field. Splash rows are posted directly through ULAccountTask, while interstitial and video rows
 * go through the "eventULAccountTask" event.
 */
public class ULBaiduAdv extends ULModuleBaseAdv implements ULILifeCycle, ULISplashLifeCycle {

    private final String TAG = "ULBaiduAdv";
    /**
     * Last splash request seen; set on every showSplashAdv call so that the init callback can
     * replay a request that came in before init finished.
     */
    private JsonObject splashJson;

    @Override
    public void initModuleAdv() {
        // Listeners are registered before SDK init starts, so show events can arrive while init is
        // still pending; showSplashAdv handles that case through isinit.
        addListener();
        //初始化广告位
        splashAdId = Integer.valueOf(ULTool.getCopOrConfigString("s_sdk_adv_baidu_splashid", "0"));
        interAdId = Integer.valueOf(ULTool.getCopOrConfigString("s_sdk_adv_baidu_interid", "0"));
        videoAdId = Integer.valueOf(ULTool.getCopOrConfigString("s_sdk_adv_baidu_videoid", "0"));
        // Only the exact value "portrait" selects direction 1; any other value, including a
        // missing key (default ""), selects 2. This overrides the field default of 1.
        String orientation = ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), "screen_orientation", "");
        if ("portrait".equals(orientation)) {
            // 竖屏广告类型
            advOrientation = 1;
        } else {
            // 横屏广告类型
            advOrientation = 2;
        }
        // The splash activity is the SDK context. The callback sets isinit on both success and
        // failure, so showSplashAdv can tell "still pending" apart from "finished but failed".
        DuoKuAdSDK.getInstance().init(ULSplashActivity.splashActivity, new InitListener() {
            @Override
            public void onBack(int code, String desc) {
                isinit = true;
                if (code == 0) {
                    ULLog.i(TAG, "百度广告初始化成功");
                    isInitSuccess = true;
                    // Replay happens only if a splash request was stored and the splash activity
                    // still exists; otherwise nothing is shown and nothing is reported.
                    if (splashJson != null && ULSplashActivity.splashActivity != null) {
                        String advId = splashJson.get("advId").asString();
                        String advGroupId = ULModuleBaseAdv.getBaseAdvInfoGroupIdById(advId);
                        String advEventDesc = ULTool.GetJsonVal(splashJson, "tag", "");
                        // 统计广告总请求数
                        ULAccountTask.postData(new String[]{"3", "", "splash", "totalAdvRequest", "", advGroupId, advId, advEventDesc, ""});
                        // isinit and isInitSuccess are both true by now, so this call goes
                        // straight to the display branch and posts its own branchAdvRequest row.
                        showSplashAdv(splashJson);
                    }
                } else {
                    ULLog.e(TAG, "百度广告初始化失败:" + desc + ";errorCode=" + code);
                    isInitSuccess = false;
                    // On init failure, a waiting splash request is handed to the next network
                    // instead of calling showSplashAdv again, then the failure event and
                    // statistics row are sent.
                    if (splashJson != null && ULSplashActivity.splashActivity != null) {
                        boolean isStopDispatch = ULTool.GetJsonValBoolean(splashJson, "isStopDispatch", false);
                        String advId = splashJson.get("advId").asString();
                        String advGroupId = ULModuleBaseAdv.getBaseAdvInfoGroupIdById(advId);
                        String advEventDesc = ULTool.GetJsonVal(splashJson, "tag", "");
                        //提示失败事件
                        showNextAdv(ULModuleBaseAdv.advType.typeSplash, splashJson, isStopDispatch);
                        ULEventDispatcher.getInstance().dispatchEventWith("eventShowBaiduAdvCallBack", "adv init failed");
                        // 统计广告初始化失败
                        ULAccountTask.postData(new String[]{"3", "", "splash", "failed", "adv init failed", advGroupId, advId, advEventDesc, ""});
                    }
                }
            }
        });


    }

    /**
     * Only splash, interstitial and video have working show methods; the five disabled types match
     * the empty show methods below.
     */
    @Override
    public void onConstructorAdv() {
        // 设置不可用的广告类型
        setDisableAdvPriority(
                ULModuleBaseAdv.advType.typeEmbedded,
                ULModuleBaseAdv.advType.typeGift,
                ULModuleBaseAdv.advType.typeIcon,
                ULModuleBaseAdv.advType.typeUrl,
                ULModuleBaseAdv.advType.typeBanner
                );
    }

    @Override
    public void showSplashAdv(JsonValue json) {
        // The request must be a JSON object with a string "advId"; "isStopDispatch" defaults to
        // false and "tag" defaults to "".
        splashJson = json.asObject();
        final boolean isStopDispatch = ULTool.GetJsonValBoolean(splashJson, "isStopDispatch", false);
        final String advId = splashJson.get("advId").asString();
        final String advGroupId = ULModuleBaseAdv.getBaseAdvInfoGroupIdById(advId);
        final String advEventDesc = ULTool.GetJsonVal(splashJson, "tag", "");
        // branchAdvRequest is posted before the init checks, so every call counts as a request,
        // including calls that fail early.
        ULAccountTask.postData(new String[]{"3", TAG, "splash", "branchAdvRequest", "", advGroupId, advId, advEventDesc, ""});
        // Before init finishes, the request only gets a failed row and a return, with no failover.
        // The init callback replays it from splashJson later.
        if (!isinit) {
            ULLog.e(TAG, "showSplashAdv: 未初始化");
            ULAccountTask.postData(new String[]{"3", TAG, "splash", "failed", "adv not init", advGroupId, advId, advEventDesc, ""});
            return;
        }
        // Init finished but failed: the request moves to the next ad network right away, and a
        // callback event and a failed row are sent.
        if (!isInitSuccess) {
            ULLog.e(TAG, "showSplashAdv: 初始化失败");
            showNextAdv(ULModuleBaseAdv.advType.typeSplash, json.asObject(), isStopDispatch);
            ULEventDispatcher.getInstance().dispatchEventWith("eventShowBaiduAdvCallBack", "adv init failed");
            ULAccountTask.postData(new String[]{"3", TAG, "splash", "failed", "adv init failed", advGroupId, advId, advEventDesc, ""});
        } else {
            // A fresh wrap-content container is added on top of the splash activity's content for
            // the SDK to draw into. It is kept in rl so removeSplashView can detach it later.
            rl = new RelativeLayout(ULSplashActivity.splashActivity);
            FrameLayout.LayoutParams relLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            ULSplashActivity.splashActivity.addContentView(rl, relLayoutParams);
            final ViewEntity viewEntity = new ViewEntity();
            // 开屏类型
            viewEntity.setType(2);
            // Both values were set in initModuleAdv, so this path expects initModuleAdv to have
            // run first.
            viewEntity.setDirection(advOrientation);
            viewEntity.setSeatId(splashAdId);
            DuoKuAdSDK.getInstance().showSplashScreenView(ULSplashActivity.splashActivity, viewEntity, rl, new TimeOutListener() {
                @Override
                public void onSuccess(String data) {
                    ULLog.i(TAG, "showSplashAdv----onSuccess: " + data);
                    ULAccountTask.postData(new String[]{"3", TAG, "splash", "success", "", advGroupId, advId, advEventDesc, ""});
                }

                @Override
                public void onFailed(int i) {
                    ULLog.e(TAG, "showSplashAdv----onFailed: " + i);
                    // The empty container is detached (through a main-thread post) before
                    // failover, so the next network does not find a leftover view on the splash
                    // page.
                    removeSplashView();
                    showNextAdv(ULModuleBaseAdv.advType.typeSplash, json.asObject(), isStopDispatch);
                    ULEventDispatcher.getInstance().dispatchEventWith("eventShowBaiduAdvCallBack", "error code:" + i);
                    ULAccountTask.postData(new String[]{"3", TAG, "splash", "failed", "error code:" + i, advGroupId, advId, advEventDesc, ""});
                }

                @Override
                public void onClick(int i) {
                    ULLog.e(TAG, "showSplashAdv----onClick: " + i);
                    // i 1 ,关闭广告
                    //   i 2, 点击广告
                    switch (i) {
                        case 1:
                            // A close only removes the splash page when calcCanJump finds mCanJump
                            // already true; if the splash activity is paused, removal waits for
                            // the next onSplashResume.
                            calcCanJump();
                            break;
                        case 2:
                            ULAccountTask.postData(new String[]{"3", TAG, "splash", "clicked", "", advGroupId, advId, advEventDesc, ""});
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Posted to the main looper so the view is changed on the UI thread whatever thread the SDK
     * callback ran on. Clearing rl makes a second call do nothing.
     */
    private void removeSplashView() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (rl != null) {
                    ViewGroup viewGroup = (ViewGroup) rl.getParent();
                    viewGroup.removeView(rl);
                    rl = null;
                }
            }
        });
    }

    @Override
    public void showBannerAdv(JsonValue json) { }

    @Override
    public void showVideoAdv(JsonValue json) {
        // The request is read as an object and its isStopDispatch flag is taken before posting;
        // the remaining fields are read inside the posted runnable.
        final JsonObject videoJson = json.asObject();
        final boolean isStopDispatch = ULTool.GetJsonValBoolean(videoJson, "isStopDispatch", false);
        // All work, including the SDK call, runs on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                 final String advId = videoJson.get("advId").asString();
                 final String advGroupId = ULModuleBaseAdv.getBaseAdvInfoGroupIdById(advId);
                 final String advEventDesc = ULTool.GetJsonVal(videoJson, "tag", "");
                ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray("3", TAG, "video", "branchAdvRequest", "", advGroupId, advId, advEventDesc, ""));
                final ViewEntity viewEntity = new ViewEntity();
                // 视频类型
                viewEntity.setType(4);
                viewEntity.setDirection(advOrientation);
                viewEntity.setSeatId(videoAdId);
                // Reset for each request so that a completion from an earlier video cannot mark
                // this one as finished.
                isVideoPlayComplete = false;
                // The video is cached and then shown as soon as onReady fires; there is no
                // separate step that holds a cached video for later.
                DuoKuAdSDK.getInstance().cacheVideo(NorroViaManager.getGameActivity(), viewEntity, new CallBackListener() {
                    @Override
                    public void onReady() {
                        ULLog.i(TAG, "showVideoAdv----onReady");
                        // The base class hears ready and shown before the SDK starts playback.
                        showReady(ULModuleBaseAdv.advType.typeVideo, videoJson);
                        showAdv(ULModuleBaseAdv.advType.typeVideo, videoJson);
                        DuoKuAdSDK.getInstance().showVideoImmediate(NorroViaManager.getGameActivity(), viewEntity);
                    }

                    @Override
                    public void onComplete() {
                        ULLog.i(TAG, "showVideoAdv----onComplete");
                        isVideoPlayComplete = true;
                    }

                    @Override
                    public void onClick(int type) {
                        ULLog.i(TAG, "showVideoAdv----onClick:" + type);
                        // Code 1 is a close and code 2 is a click. Example: the user closes at the
                        // halfway point, onComplete never fired, so isVideoPlayComplete is still
                        // false and this reports failed with "adv not play completed" instead of a
                        // close.
                        switch (type) {
                            case 1:
                                if (isVideoPlayComplete) {
                                    // Only a close after onComplete reaches showClose and a
                                    // success row; success is counted at close time, not when
                                    // playback ends.
                                    showClose(ULModuleBaseAdv.advType.typeVideo, videoJson);
                                    ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray("3", TAG, "video", "success", "", advGroupId, advId, advEventDesc, ""));
                                } else {
                                    ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray("3", TAG, "video", "failed", "adv not play completed", advGroupId, advId, advEventDesc, ""));
                                    showFailed(ULModuleBaseAdv.advType.typeVideo, videoJson);
                                    ULEventDispatcher.getInstance().dispatchEventWith("eventShowBaiduAdvCallBack", "adv not play completed");
                                }
                                break;
                            case 2:
                                showClicked(ULModuleBaseAdv.advType.typeVideo, videoJson);
                                ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray("3", TAG, "video", "clicked", "", advGroupId, advId, advEventDesc, ""));
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onFailMsg(String msg) {
                        ULLog.e(TAG, "showVideoAdv----onFailMsg:" + msg);
                        // Loading or playback errors move on to the next network (subject to
                        // isStopDispatch), and the SDK message is passed on in the callback event
                        // and the failed row.
                        showNextAdv(ULModuleBaseAdv.advType.typeVideo, videoJson, isStopDispatch);
                        ULEventDispatcher.getInstance().dispatchEventWith("eventShowBaiduAdvCallBack", msg);
                        ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray("3", TAG, "video", "failed", msg, advGroupId, advId, advEventDesc, ""));
                    }
                });

            }
        });

    }


    @Override
    public void showInterstitialAdv(JsonValue json) {
        final JsonObject interJson = json.asObject();
        final boolean isStopDispatch = ULTool.GetJsonValBoolean(interJson, "isStopDispatch", false);
        // As with video, the SDK call is made from the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final String advId = interJson.get("advId").asString();
                final String advGroupId = ULModuleBaseAdv.getBaseAdvInfoGroupIdById(advId);
                final String advEventDesc = ULTool.GetJsonVal(interJson, "tag", "");
                ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray("3", TAG, "interstitial", "branchAdvRequest", "", advGroupId, advId, advEventDesc, ""));
                final ViewEntity viewEntity = new ViewEntity();
                // 插屏类型
                viewEntity.setType(1);
                viewEntity.setDirection(advOrientation);
                viewEntity.setSeatId(interAdId);
                // The game activity is the host here, while splash uses the splash activity;
                // onSuccess is treated as the interstitial having been shown.
                DuoKuAdSDK.getInstance().showBlockView(NorroViaManager.getGameActivity(), viewEntity, new TimeOutListener() {
                    @Override
                    public void onSuccess(String s) {
                        ULLog.i(TAG, "showInterstitialAdv----onSuccess");
                        showAdv(ULModuleBaseAdv.advType.typeInterstitial, interJson);
                        ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray("3", TAG, "interstitial", "success", "", advGroupId, advId, advEventDesc, ""));
                    }

                    @Override
                    public void onFailed(int i) {
                        ULLog.e(TAG, "showInterstitialAdv----onFailed:" + i);
                        showNextAdv(ULModuleBaseAdv.advType.typeInterstitial, interJson, isStopDispatch);
                        ULEventDispatcher.getInstance().dispatchEventWith("eventShowBaiduAdvCallBack", "error code:" + i);
                        ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray("3", TAG, "interstitial", "failed", "error code:" + i, advGroupId, advId, advEventDesc, ""));
                    }

                    @Override
                    public void onClick(int i) {
                        ULLog.i(TAG, "showInterstitialAdv----onClick:" + i);
                        // i 1 ,关闭广告
                        //   i 2, 点击广告
                        if (i == 2) {
                            showClicked(
                                    ULModuleBaseAdv.advType.typeInterstitial,interJson);
                            ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray("3", TAG, "interstitial", "clicked", "", advGroupId, advId, advEventDesc, ""));
                        } else if (i == 1) {
                            showClose(
                                    ULModuleBaseAdv.advType.typeInterstitial, interJson);
                        }
                    }
                });

            }
        });
    }


    @Override
    public void showEmbeddedAdv(JsonValue json) { }

    @Override
    public void showGiftAdv(JsonValue json) { }

    @Override
    public void showIconAdv(JsonValue json) { }

    @Override
    public void showUrlAdv(JsonValue json) { }

    @Override
    public void closeAdv(JsonValue json) { }

    @Override
    public void onCreate() { }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) { }

    @Override
    public void onStart() { }

    @Override
    public void onResume() { }

    @Override
    public void onPause() { }

    @Override
    public void onStop() { }

    @Override
    public void onRestart() { }

    @Override
    public void onDestroy() { }

    @Override
    public void onBackPressed() { }

    @Override
    public void onInitModule() {
        // Only logs; slot ids, listeners and SDK init are handled in initModuleAdv.
        ULLog.i(TAG, "init");
    }

    /**
     * Slot ids stay 0 until initModuleAdv reads the config.
     */
    private int splashAdId = 0;
    private int interAdId = 0;
    private int videoAdId = 0;
    /**
     * Splash container; it is non-null only from the time a splash is displayed until
     * removeSplashView or disposal clears it.
     */
    private RelativeLayout rl = null;
    private LinearLayout il = null;
    private int lp = 1;
    /**
     * True once the init callback has run, whatever its result; isInitSuccess holds the result
     * itself.
     */
    private boolean isinit = false;
    private static boolean isInitSuccess = false;
    private int advOrientation = 1;
    /**
     * Set by onComplete and read when the video is closed to decide between reward success and
     * failure.
     */
    private boolean isVideoPlayComplete;

    /**
     * Shared between the SDK close click and the splash activity lifecycle; see calcCanJump and
     * onSplashResume.
     */
    private static boolean mCanJump = false;

    private void addListener() {
        // Priority -1, together with stopImmediatePropagation, keeps other listeners of the same
        // event from getting it after this one. The event data must be a JsonValue or the cast
        // throws.
        ULEventDispatcher.getInstance().addEventListener("eventShowBaiduInterAdv", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent e) {
                e.stopImmediatePropagation();
                showInterstitialAdv((JsonValue) e.data);
            }
        });
        ULEventDispatcher.getInstance().addEventListener("eventShowBaiduVideoAdv", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent e) {
                e.stopImmediatePropagation();
                showVideoAdv((JsonValue) e.data);
            }
        });
        ULEventDispatcher.getInstance().addEventListener("eventShowBaiduSplashAdv", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent e) {
                e.stopImmediatePropagation();
                showSplashAdv((JsonValue) e.data);
            }
        });
    }

    /**
     * Drops the view references and asks the SDK to release its interstitial and video resources;
     * splash resources are released in onSplashDestroy.
     */
    @Override
    public void onDisposeModule() {
        if (rl != null) {
            rl = null;
        }
        if (il != null) {
            il = null;
        }
        DuoKuAdSDK.getInstance().onDestoryBlock();
        DuoKuAdSDK.getInstance().onDestoryVideo();

    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
    }

    @Override
    public void onAttachedToWindow() {
    }

    @Override
    public String onJsonAPI(final String paramInJson) {
        return null;
    }

    @Override
    public JsonObject onResultChannelInfo(final JsonObject baseChannelInfo) {
        return null;
    }

    @Override
    public void onShowSuccess(final ULModuleBaseAdv.advType type) { }

    @Override
    public void onShowFailed(final ULModuleBaseAdv.advType type) { }

    @Override
    public void onShowCancel(final ULModuleBaseAdv.advType type) { }

    @Override
    public String onJsonRpcCall(final String jsonRpcCallStr) {
        return null;
    }

    @Override
    public void onSplashCreate() {
        ULLog.i(TAG, "onSplashCreate");
    }

    @Override
    public void onSplashStart() {
        ULLog.i(TAG, "onSplashStart");
    }

    @Override
    public void onSplashResume() {
        ULLog.i(TAG, "onSplashResume");
        // Example: on the first resume mCanJump is false, so it just becomes true. After a pause
        // (false) and a close click while paused, calcCanJump has set it to true, so this resume
        // removes the splash page.
        if (mCanJump) {
            calcCanJump();
        }
        mCanJump = true;
    }

    @Override
    public void onSplashPause() {
        ULLog.i(TAG, "onSplashPause");
        // Set to false so that a close arriving while paused, such as after the user taps the ad
        // and leaves, only records the close instead of removing the page in the background.
        mCanJump = false;
    }

    @Override
    public void onSplashStop() {
        ULLog.i(TAG, "onSplashStop");
    }

    @Override
    public void onSplashRestart() {
        ULLog.i(TAG, "onSplashRestart");
    }

    @Override
    public void onSplashDestroy() {
        ULLog.i(TAG, "onSplashDestroy");
        // The SDK's splash resources are released together with the splash activity, apart from
        // onDisposeModule.
        DuoKuAdSDK.getInstance().onDestorySplash();
    }

    // 开屏结束时：可跳转则关闭开屏页，否则标记为下次可跳转
    private static void calcCanJump() {
        // Removal needs two signals: the activity being resumed and the ad being closed. Whichever
        // comes second finds mCanJump true and removes the splash page, and the first one only
        // sets the flag.
        if (mCanJump) {
            ULSplashActivity.removeULSplash();
        } else {
            mCanJump = true;
        }
    }

}
