/*
 * Posts statistics rows to the URL in the config's s_sdk_account_url. Constructing it registers a
 * listener for eventULAccountTask, whose data must be a String array. Each row becomes a JSON
 * array of strings on the caller's thread and is sent by a single background thread. That thread
 * logs non-200 codes and I/O errors instead of throwing.
 */
package cn.norrovia.module.sdk;

import cn.norrovia.core.ULLog;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonArray;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the ad statistics rows to the account server, s_sdk_account_url.
 */
public class ULAccountTask {

    private static final String TAG = "ULAccountTask";
    // One thread off the main one, so the rows keep their order
    private static final ExecutorService sender = Executors.newSingleThreadExecutor();

    public ULAccountTask() {
        ULEventDispatcher.getInstance().addEventListener("eventULAccountTask", 0, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent e) {
                // The cast throws ClassCastException on the dispatching thread if any other type
                // is sent as data.
                postData((String[]) e.data);
            }
        });
    }

    /** Posts the row as a JSON array of strings; a failure is logged. */
    public static void postData(String[] row) {
        final JsonArray body = new JsonArray();
        for (String value : row) {
            body.add(value);
        }
        // Read on the caller's thread when the row is queued; the empty default makes new URL
        // throw a MalformedURLException on the sender, which is caught and logged.
        final String url = ULTool.getCopOrConfigString("s_sdk_account_url", "");
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.toString().getBytes("UTF-8"));
                    }
                    // Reading the code sends the request and waits for the reply; the connection
                    // is then dropped without reading the body.
                    int code = connection.getResponseCode();
                    connection.disconnect();
                    if (code != HttpURLConnection.HTTP_OK) {
                        ULLog.e(TAG, "postData: HTTP " + code);
                    }
                } catch (IOException e) {
                    ULLog.e(TAG, "postData failed: " + e);
                }
            }
        });
    }
}
