/*
 * Runs HTTPS POST requests on a shared cached thread pool and hands every outcome back through a
 * Handler on the main looper. Each call opens a fresh connection and sends a JSON content type
 * plus the caller's headers. It writes the body as UTF-8 and reads the whole reply as a string. An
 * instance holds only the main-thread handler, so with() may be called for each request.
 */
package com.vellalia.sdk.abroad.net;

import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

/**
 * The game SDK's one HTTP client: posts on a background thread over HTTPS and calls back on the
 * main thread. A reply with an HTTP status other than 200, or an I/O error, goes to onFailed.
 */
public class HttpClient {
    private static final int TIMEOUT_MILLIS = 15000;
    /**
     * Shared by every instance. A cached pool adds a thread for each concurrent request and reuses
     * idle ones.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Handler mMainHandler;

    public interface ResponseCallback<T> {
        void onSuccess(T response);

        void onFailed(String error);
    }

    private HttpClient(Context context) {
        mMainHandler = new Handler(context.getMainLooper());
    }

    public static HttpClient with(Context context) {
        return new HttpClient(context);
    }

    /**
     * Sends body as the request body, each header as a request property.
     */
    public void post(String url, String body, Map<String, String> headers, ResponseCallback<String> callback) {
        EXECUTOR.execute(() -> {
            HttpsURLConnection connection = null;
            try {
                // The cast needs an https URL. A plain http URL fails here with
                // ClassCastException, which the RuntimeException catch turns into onFailed.
                connection = (HttpsURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setConnectTimeout(TIMEOUT_MILLIS);
                connection.setReadTimeout(TIMEOUT_MILLIS);
                connection.setDoOutput(true);
                // Set before the caller's headers, so a caller header with the same name replaces
                // it.
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                try (OutputStream out = connection.getOutputStream()) {
                    // A null body sends an empty request body.
                    out.write((body == null ? "" : body).getBytes(StandardCharsets.UTF_8));
                }
                int code = connection.getResponseCode();
                // Any status other than 200 fails without reading the reply body, including other
                // 2xx codes. The message reads, for example, "http status 500".
                if (code != HttpURLConnection.HTTP_OK) {
                    fail(callback, "http status " + code);
                    return;
                }
                String response = read(connection.getInputStream());
                mMainHandler.post(() -> {
                    if (callback != null) {
                        callback.onSuccess(response);
                    }
                });
            } catch (IOException | RuntimeException e) {
                // Connect or read timeouts of 15000 ms also end here. They are reported as the
                // exception's simple name, a colon and its message.
                fail(callback, e.getClass().getSimpleName() + ": " + e.getMessage());
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }

    /**
     * Posted to the main thread, so failures, like successes, never reach the callback on the
     * worker thread.
     */
    private void fail(ResponseCallback<String> callback, String error) {
        mMainHandler.post(() -> {
            if (callback != null) {
                callback.onFailed(error);
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
