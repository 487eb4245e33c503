package example;

import android.app.Activity;
import android.os.Bundle;

import cn.norrovia.core.NorroViaManager;

/**
 * The game's part: its activity starts and ends the SDK.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NorroViaManager.onCreate(this);
    }

    @Override
    protected void onDestroy() {
        NorroViaManager.onDestroy();
        super.onDestroy();
    }
}
