/*
 * Runs the whole flow once under Robolectric and prints every eventAdvResult instead of asserting.
 * The game's onCreate fires the splash intent, which is built and set up. The test then fires the
 * viewer's acts through the SDK singleton's listeners, idling the main looper after each show
 * request so the SDK's posted answers arrive. It destroys the game last, so modules and listeners
 * are released.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.norrovia.core.ULSplashActivity;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;

import com.duoku.alone.ssp.DuoKuAdSDK;
import com.eclipsesource.json.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The game under Robolectric: the splash ad, an interstitial and a video, each played by the
 * viewer, then the end. Prints each eventAdvResult. Run: mvn test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void run() {
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        ActivityController<ULSplashActivity> splash = Robolectric.buildActivity(ULSplashActivity.class,
                shadowOf(game.get()).getNextStartedActivity()).setup();
        // Added after the splash screen's setup, so only results dispatched from here on are
        // printed.
        ULEventDispatcher.getInstance().addEventListener("eventAdvResult", 0, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent e) {
                System.out.println("eventAdvResult: " + e.data);
            }
        });
        DuoKuAdSDK sdk = DuoKuAdSDK.getInstance();
        // The viewer closes the splash ad; the splash screen goes
        sdk.splashListener.onClick(1);
        idle();
        // Prints whether the finish posted by removeULSplash has run during the idle above.
        System.out.println("splash finishing: " + splash.get().isFinishing());
        splash.pause().stop().destroy();

        ULEventDispatcher.getInstance().dispatchEventWith("eventShowBaiduInterAdv", new JsonObject().add("advId", "inter_1"));
        idle();
        sdk.blockListener.onClick(2);
        sdk.blockListener.onClick(1);

        ULEventDispatcher.getInstance().dispatchEventWith("eventShowBaiduVideoAdv", new JsonObject().add("advId", "video_1"));
        idle();
        // The tests read this sequence as clicked, watched to the end, then a close that counts as
        // finished.
        sdk.videoListener.onClick(2);
        sdk.videoListener.onComplete();
        sdk.videoListener.onClick(1);

        game.pause().stop().destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
