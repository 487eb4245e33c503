/*
 * Robolectric tests that start GameActivity, build the splash screen from the intent it fires, and
 * drive ULBaiduAdv through the DuoKuAdSDK singleton's saved listeners. Each test records the state
 * of every eventAdvResult. Config changes go through config, which saves each key the first time
 * it is touched so that end can restore it. end also destroys both activities, so
 * NorroViaManager.onDestroy clears modules and listeners between tests.
 */
package cn.norrovia.module.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.norrovia.core.NorroViaManager;
import cn.norrovia.core.ULConfig;
import cn.norrovia.core.ULModuleBaseAdv;
import cn.norrovia.core.ULSplashActivity;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;

import com.duoku.alone.ssp.DuoKuAdSDK;
import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import example.GameActivity;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class ULBaiduAdvTest {

    /**
     * The SDK is a process-wide singleton, so its saved listeners and last entity carry over
     * between tests unless a module releases them.
     */
    private final DuoKuAdSDK sdk = DuoKuAdSDK.getInstance();
    /**
     * The state field of every eventAdvResult, in dispatch order.
     */
    private final List<String> states = new ArrayList<>();
    private final JsonObject savedConfig = new JsonObject();
    private ActivityController<GameActivity> game;
    private ActivityController<ULSplashActivity> splash;

    // The game starts; the splash screen is built from its intent, not created yet
    private void start() {
        game = Robolectric.buildActivity(GameActivity.class).setup();
        // getNextStartedActivity takes the intent that NorroViaManager.onCreate sent, so the
        // splash screen starts as the game would start it; none of it runs until the test calls
        // create or setup.
        splash = Robolectric.buildActivity(ULSplashActivity.class, shadowOf(game.get()).getNextStartedActivity());
        // Added before the splash screen's onCreate, so even the splash result is recorded;
        // NorroViaManager.onDestroy in end removes it again.
        ULEventDispatcher.getInstance().addEventListener("eventAdvResult", 0, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent e) {
                states.add(((JsonObject) e.data).getString("state", ""));
            }
        });
    }

    @After
    public void end() {
        if (game != null) {
            // The splash screen goes first; the game's destroy then runs
            // NorroViaManager.onDestroy, which disposes the modules and clears every dispatcher
            // listener, this one included.
            splash.pause().stop().destroy();
            game.pause().stop().destroy();
            game = null;
        }
        // Restores the values that this test's config calls replaced, because ULConfig is shared
        // by every test in the process.
        for (JsonObject.Member member : savedConfig) {
            ULConfig.getConfigJsonObject().set(member.getName(), member.getValue());
        }
    }

    private void config(String key, JsonValue value) {
        ULConfig.init(RuntimeEnvironment.getApplication());
        // Only the first change to a key saves the old value, so a second change to the same key
        // still restores the original.
        if (savedConfig.get(key) == null) {
            savedConfig.set(key, ULConfig.getConfigJsonObject().get(key));
        }
        // Every test here calls this before start, because modules are loaded when the splash
        // screen is created.
        ULConfig.getConfigJsonObject().set(key, value);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void send(String type, String advId) {
        // Dispatches synchronously, then idles so the SDK's posted answer has arrived before the
        // test asserts.
        ULEventDispatcher.getInstance().dispatchEventWith(type, new JsonObject().add("advId", advId));
        idle();
    }

    private void assertShown(int type, int seatId) {
        assertEquals(type, sdk.lastViewEntity.getType());
        assertEquals(seatId, sdk.lastViewEntity.getSeatId());
    }

    /** A second ad module; it serves no video, and hands an interstitial on. */
    public static class SecondAdv extends ULModuleBaseAdv {
        /**
         * Static because the module is built by reflection from its class name; withSecondAdv
         * clears it.
         */
        static final List<JsonValue> requests = new ArrayList<>();

        @Override
        public void onConstructorAdv() {
            // Runs from the base constructor, so typeVideo is disabled before any request;
            // showFrom passes over this module for videos.
            setDisableAdvPriority(advType.typeVideo);
        }

        @Override
        public void showInterstitialAdv(JsonValue json) {
            requests.add(json);
            // false continues the chain after this module's index; no ad module follows it here,
            // so the game gets failed.
            showNextAdv(advType.typeInterstitial, json.asObject(), false);
        }

        @Override public void initModuleAdv() { }
        @Override public void showSplashAdv(JsonValue json) { }
        @Override public void showBannerAdv(JsonValue json) { }
        @Override public void showVideoAdv(JsonValue json) { }
        @Override public void showEmbeddedAdv(JsonValue json) { }
        @Override public void showGiftAdv(JsonValue json) { }
        @Override public void showIconAdv(JsonValue json) { }
        @Override public void showUrlAdv(JsonValue json) { }
        @Override public void closeAdv(JsonValue json) { }
        @Override public void onInitModule() { }
        @Override public void onDisposeModule() { }
        @Override public String onJsonAPI(String paramInJson) { return null; }
        @Override public JsonObject onResultChannelInfo(JsonObject baseChannelInfo) { return null; }
        @Override public void onShowSuccess(advType type) { }
        @Override public void onShowFailed(advType type) { }
        @Override public void onShowCancel(advType type) { }
        @Override public String onJsonRpcCall(String jsonRpcCallStr) { return null; }
    }

    private void withSecondAdv() {
        // Load order is ULBaiduAdv, SecondAdv, ULAccountTask; only the first two are ad modules,
        // so a request handed on from ULBaiduAdv reaches SecondAdv and then ends.
        config("modules", Json.array(ULBaiduAdv.class.getName(), SecondAdv.class.getName(), ULAccountTask.class.getName()));
        SecondAdv.requests.clear();
    }

    @Test
    public void startLoadsModulesAndInitsSdkWithSplashScreen() {
        start();
        // setup runs create through resume and visible, so modules load and the splash request
        // goes out.
        splash.setup();
        List<Object> modules = NorroViaManager.getModules(Object.class);
        assertEquals(2, modules.size());
        assertTrue(modules.get(0) instanceof ULBaiduAdv);
        assertTrue(modules.get(1) instanceof ULAccountTask);
        assertSame(splash.get(), sdk.initContext);
        // With the default config, the splash request is expected as view type 2 at seat 1001,
        // with direction 2 (the next test expects 1 for portrait).
        assertShown(2, 1001);
        assertEquals(2, sdk.lastViewEntity.getDirection());
    }

    @Test
    public void portraitSelectsDirectionOne() {
        config("screen_orientation", Json.value("portrait"));
        start();
        splash.setup();
        assertEquals(1, sdk.lastViewEntity.getDirection());
    }

    @Test
    public void splashRequestIsReplayedAfterInitAndClosedAfterResume() {
        start();
        splash.create();
        // After create alone, the SDK's init answer is still queued, so no splash ad has been
        // asked for yet.
        assertNull(sdk.splashListener);
        idle();
        ViewGroup content = splash.get().findViewById(android.R.id.content);
        // The last child of the content view is expected to be the container that the ad view went
        // into.
        RelativeLayout container = (RelativeLayout) content.getChildAt(content.getChildCount() - 1);
        assertEquals(1, container.getChildCount());
        splash.start().resume();
        sdk.splashListener.onClick(1);
        idle();
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void pauseThenCloseKeepsSplashUntilResume() {
        start();
        splash.setup().pause();
        // Closed while paused, the screen is expected to stay until the next resume.
        sdk.splashListener.onClick(1);
        idle();
        assertFalse(splash.get().isFinishing());
        splash.resume();
        idle();
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void initFailureWhileSplashWaitsUncoversGame() {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network, the SDK's init answers -1, so no splash ad is requested and the
        // chain reports failed.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start();
        splash.setup();
        assertNull(sdk.splashListener);
        assertEquals(Arrays.asList("failed"), states);
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void failedSplashAdTakesContainerOutAndUncoversGame() {
        // The SDK serves only seat ids above zero, so a splash id of "0" is expected to fail,
        // leaving no child in the content view.
        config("s_sdk_adv_baidu_splashid", Json.value("0"));
        start();
        splash.setup();
        ViewGroup content = splash.get().findViewById(android.R.id.content);
        assertEquals(0, content.getChildCount());
        assertEquals(Arrays.asList("failed"), states);
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void interstitialShowsThenClickedAndClose() {
        start();
        splash.setup();
        send("eventShowBaiduInterAdv", "inter_1");
        assertShown(1, 1002);
        // In these tests, onClick(2) is expected to give clicked and onClick(1) close.
        sdk.blockListener.onClick(2);
        sdk.blockListener.onClick(1);
        assertEquals(Arrays.asList("show", "clicked", "close"), states);
    }

    @Test
    public void videoWatchedToItsEndCloses() {
        start();
        splash.setup();
        send("eventShowBaiduVideoAdv", "video_1");
        assertShown(4, 1003);
        // onComplete before onClick(1) marks the video as watched, so the close gives close; the
        // next test expects failed without it.
        sdk.videoListener.onComplete();
        sdk.videoListener.onClick(1);
        assertEquals(Arrays.asList("ready", "show", "close"), states);
    }

    @Test
    public void videoClosedBeforeItsEndFails() {
        start();
        splash.setup();
        send("eventShowBaiduVideoAdv", "video_1");
        sdk.videoListener.onClick(1);
        assertEquals(Arrays.asList("ready", "show", "failed"), states);
    }

    @Test
    public void failureHandsOnToNextModuleThenGameGetsFailed() {
        withSecondAdv();
        // Interstitial id "0" gets no ad, so ULBaiduAdv hands the request on; SecondAdv records it
        // and hands it on again, and with no ad module left the game gets one failed.
        config("s_sdk_adv_baidu_interid", Json.value("0"));
        start();
        splash.setup();
        send("eventShowBaiduInterAdv", "inter_1");
        assertEquals("inter_1", SecondAdv.requests.get(0).asObject().getString("advId", ""));
        assertEquals(Arrays.asList("failed"), states);
    }

    @Test
    public void stopDispatchAndDisabledTypeAreNotHandedOn() {
        withSecondAdv();
        config("s_sdk_adv_baidu_interid", Json.value("0"));
        config("s_sdk_adv_baidu_videoid", Json.value("0"));
        start();
        splash.setup();
        // isStopDispatch true is expected to end the chain at ULBaiduAdv, and the video passes
        // over SecondAdv, which disables typeVideo; each gives one failed.
        ULEventDispatcher.getInstance().dispatchEventWith("eventShowBaiduInterAdv",
                new JsonObject().add("advId", "inter_1").add("isStopDispatch", true));
        send("eventShowBaiduVideoAdv", "video_1");
        assertTrue(SecondAdv.requests.isEmpty());
        assertEquals(Arrays.asList("failed", "failed"), states);
    }

    @Test
    public void rowsReachAccountServerWithGroupOfAdvId() throws Exception {
        ULConfig.init(RuntimeEnvironment.getApplication());
        // The server listens on the port of the configured account URL, so the posted rows reach
        // it.
        URL url = new URL(ULConfig.getConfigJsonObject().getString("s_sdk_account_url", ""));
        AccountServer server = new AccountServer(url.getPort());
        try {
            start();
            splash.setup();
            send("eventShowBaiduInterAdv", "unknown");
            sdk.blockListener.onClick(2);
            // Rows are sent from a background thread, so this polls up to 100 times at 50 ms,
            // about 5 seconds, until the clicked row arrives.
            for (int i = 0; i < 100 && !server.rows.toString().contains("clicked"); i++) {
                Thread.sleep(50);
            }
            String rows = server.rows.toString();
            // Each row is a JSON array of strings; the splash row carries group_splash, which
            // adv_base_info is expected to give splash_1.
            assertTrue(rows.contains("\"splash\",\"success\",\"\",\"group_splash\",\"splash_1\""));
            // adv_base_info has no group for this advId
            assertTrue(rows.contains("\"interstitial\",\"clicked\",\"\",\"\",\"unknown\""));
        } finally {
            server.stop();
        }
    }

    @Test
    public void endReleasesSdkListeners() {
        start();
        splash.setup();
        send("eventShowBaiduInterAdv", "inter_1");
        send("eventShowBaiduVideoAdv", "video_1");
        // Destroying the splash screen is expected to release only the splash listener; the
        // interstitial and video listeners last until the game ends and the modules are disposed.
        splash.pause().stop().destroy();
        assertNull(sdk.splashListener);
        assertNull(ULSplashActivity.splashActivity);
        assertNotNull(sdk.blockListener);
        game.pause().stop().destroy();
        assertNull(sdk.blockListener);
        assertNull(sdk.videoListener);
        game = null;
    }

    @Test
    public void dispatcherCallsByPriorityUntilStopped() {
        final List<String> calls = new ArrayList<>();
        ULEventDispatcher dispatcher = ULEventDispatcher.getInstance();
        // The digits after the first letter give the priority, so the expected order is b5, then
        // a0 and c0 in the order added, then d-1, which stops the dispatch before e-2.
        for (final String name : new String[]{"a0", "b5", "c0", "d-1", "e-2"}) {
            final int priority = Integer.parseInt(name.substring(1));
            dispatcher.addEventListener("eventTest", priority, new ULEvent.EventCallBack() {
                @Override
                public void callEvent(ULEvent e) {
                    calls.add(name);
                    if (priority == -1) {
                        e.stopImmediatePropagation();
                    }
                }
            });
        }
        dispatcher.dispatchEventWith("eventTest", null);
        // This test starts no game, so end does not clear the dispatcher and the test clears it
        // itself.
        dispatcher.removeAllEventListeners();
        assertEquals(Arrays.asList("b5", "a0", "c0", "d-1"), calls);
    }
}
