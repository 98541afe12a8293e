/*
 * Reads the server address once in init and uses it for two kinds of HTTP call: fetching this
 * device model's HEVC verdict, and posting a decode result. The outcome of a check is written into
 * HevcFailureStore, with the verdict in slot 1 and its source in slot 0. init must run before the
 * other calls; until then the address is empty and nothing is sent. Calls share one executor, so
 * requests go out in the order they were queued.
 */
package com.renvavan.mediaplayer.sdk.lib.utils.cnchttp;

import android.content.Context;
import android.os.Build;

import com.renvavan.mediaplayer.sdk.lib.settings.CNCSDKSettings;
import com.renvavan.mediaplayer.sdk.lib.utils.hevc.HevcFailureStore;
import com.renvavan.mediaplayer.sdk.lib.utils.log.ALog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Talks to the HEVC configuration server: asks for the decode verdict of this device model and
 * reports decode results. All requests run on one background thread.
 */
public class HevcServerCheck {

    private static final String TAG = "HevcServerCheck";
    /**
     * Both timeouts are in milliseconds, so a stalled request holds the single worker for about 5
     * s per phase before it fails and the next task can run.
     */
    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final int READ_TIMEOUT_MS = 5000;

    // Base address of the server; empty means no requests are made.
    private static volatile String serverUrl = "";

    /**
     * One daemon worker runs queued tasks one at a time in order, and it does not keep the process
     * from exiting.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HevcServerCheck");
            t.setDaemon(true);
            return t;
        }
    });

    public static void init() {
        String url = CNCSDKSettings.getInstance().getHevcServerUrl();
        if (url == null)
            url = "";
        url = url.trim();
        while (url.endsWith("/"))
            url = url.substring(0, url.length() - 1);
        serverUrl = url;
    }

    /**
     * Asks the server for this model's verdict and stores it. Without an answer a cached verdict
     * is kept, otherwise the device decides.
     */
    public static void checkFromServer(Context context) {
        // The queued task holds the application context when there is one; the passed context is
        // used only if getApplicationContext returns null.
        Context appContext = context.getApplicationContext();
        final Context ctx = appContext != null ? appContext : context;
        // Read once, so the task keeps the address it had at the time of the call even if init
        // runs again meanwhile.
        final String base = serverUrl;

        // With no address the local state is applied at once on the calling thread, not on the
        // worker.
        if (base.isEmpty()) {
            ALog.i(TAG, "no HEVC server address, using local state");
            useLocalState(ctx);
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                Integer verdict = null;
                try {
                    verdict = requestVerdict(base);
                } catch (Exception e) {
                    ALog.w(TAG, "HEVC check failed: " + e);
                }

                if (verdict != null) {
                    ALog.i(TAG, "HEVC verdict from server: " + verdict);
                    // Slot 1 takes the verdict and slot 0 the source 2 (server); requestVerdict
                    // returns only -1, 0 or 1, so the vote value 2 is never set here.
                    HevcFailureStore.setState(ctx, verdict, 1);
                    HevcFailureStore.setState(ctx, 2, 0);
                } else {
                    useLocalState(ctx);
                }
            }
        });
    }

    /**
     * Reports a decode result: 1 decoded, 2 failed. Errors are only logged.
     */
    public static void report(final int result) {
        final String base = serverUrl;
        if (base.isEmpty())
            return;

        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(base + "/report?model=" + encodedModel() + "&result=" + result);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
                    conn.setReadTimeout(READ_TIMEOUT_MS);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    // A zero-length POST: the result travels in the query string, and closing the
                    // empty output stream sends the request.
                    conn.setFixedLengthStreamingMode(0);
                    conn.getOutputStream().close();
                    int code = conn.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK)
                        ALog.w(TAG, "HEVC report answered " + code);
                    else
                        ALog.i(TAG, "HEVC result reported: " + result);
                } catch (Exception e) {
                    ALog.e(TAG, "HEVC report failed: " + e);
                } finally {
                    if (conn != null)
                        conn.disconnect();
                }
            }
        });
    }

    // Returns the server's verdict (-1, 0 or 1), or null when the answer cannot be read.
    private static Integer requestVerdict(String base) throws IOException {
        HttpURLConnection conn = null;
        try {
            // The model is URL-encoded, so a model such as "AB 12" is sent as model=AB+12.
            URL url = new URL(base + "/check?model=" + encodedModel());
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setRequestMethod("GET");
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                ALog.w(TAG, "HEVC check answered " + code);
                return null;
            }

            String body;
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(conn.getInputStream(), "UTF-8"))) {
                // Only the first line of the body is read; an empty body gives null.
                body = reader.readLine();
            }
            if (body == null)
                return null;
            try {
                // Surrounding spaces are allowed, so " 1 " gives 1, while "2" or "yes" falls
                // through to the warning and null.
                int verdict = Integer.parseInt(body.trim());
                if (verdict >= -1 && verdict <= 1)
                    return verdict;
            } catch (NumberFormatException e) {
                // handled below
            }
            ALog.w(TAG, "unreadable HEVC check answer: " + body);
            return null;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    // Keeps a cached verdict (source: cache), or lets the device decide (source: device).
    private static void useLocalState(Context ctx) {
        // A slot 1 that was written before is kept, and only the source changes to 0 (cache); with
        // no slot 1 yet, it is set to 0 (device decides) and slot 0 to 1.
        if (HevcFailureStore.hasState(ctx, 1)) {
            HevcFailureStore.setState(ctx, 0, 0);
        } else {
            HevcFailureStore.setState(ctx, 0, 1);
            HevcFailureStore.setState(ctx, 1, 0);
        }
    }

    private static String encodedModel() throws UnsupportedEncodingException {
        // A null Build.MODEL is sent as an empty model value.
        String model = Build.MODEL != null ? Build.MODEL : "";
        return URLEncoder.encode(model, "UTF-8");
    }
}
