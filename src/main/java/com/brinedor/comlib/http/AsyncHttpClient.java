/*
 * Runs each get on a new thread that opens an HttpURLConnection and reads the whole body into
 * memory. It reports start, progress, then success or failure through post, which moves each
 * callback to the main thread. Three fields are shared between the worker and callers. cancelled
 * stops the reading and drops pending callbacks. connection lets cancel disconnect a request in
 * progress. worker marks the newest request's thread, so callbacks from an older thread are
 * dropped once get is called again.
 */
package com.brinedor.comlib.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the body of one GET request as bytes on a background thread. After cancel() no more
 * callbacks arrive.
 */
public class AsyncHttpClient {
    /**
     * In milliseconds, applied separately to connecting and to each read.
     */
    private static final int TIMEOUT = 20000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;
    private volatile Thread worker;

    public void get(Context context, final String url, final HttpByteResponse response) {
        // Resetting the flag makes the client usable again after cancel.
        cancelled = false;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        response.onStart();
                    }
                });
                download(url, response);
            }
        }, "AsyncHttpClient");
        // Set before start, so the new thread passes the owner check in post. Any earlier request
        // still running is silenced from here on.
        worker = thread;
        thread.start();
    }

    public void cancel() {
        cancelled = true;
        HttpURLConnection conn = connection;
        if (conn != null) {
            // The worker may be blocked on this connection. Any callback it posts afterwards is
            // dropped, because cancelled is already true.
            conn.disconnect();
        }
    }

    private void download(String url, final HttpByteResponse response) {
        InputStream in = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            connection = conn;
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            final int code = conn.getResponseCode();
            // A status outside 200–299 ends here with the status code and reason phrase, and the
            // body is never read.
            if (code < 200 || code >= 300) {
                final String message = conn.getResponseMessage();
                post(new Runnable() {
                    @Override
                    public void run() {
                        response.onFailure(code, message);
                    }
                });
                return;
            }
            // -1 when the length is unknown. It is passed unchanged as the total to every
            // onProgress.
            final long total = conn.getContentLength();
            in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            long read = 0;
            // cancelled is checked after each read, so a cancel stops the loop at the next chunk.
            // The success posted afterwards is dropped by post.
            while ((len = in.read(buffer)) != -1 && !cancelled) {
                out.write(buffer, 0, len);
                read += len;
                // Yields one progress callback per chunk of up to 8192 bytes, carrying the running
                // total.
                final long done = read;
                post(new Runnable() {
                    @Override
                    public void run() {
                        response.onProgress(done, total);
                    }
                });
            }
            final byte[] data = out.toByteArray();
            post(new Runnable() {
                @Override
                public void run() {
                    response.onSuccess(code, data);
                }
            });
        } catch (final IOException e) {
            post(new Runnable() {
                @Override
                public void run() {
                    // Timeouts, malformed URLs and other I/O errors all arrive here with code -1.
                    response.onFailure(-1, e.getMessage());
                }
            });
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            // Clears the field only if it still holds this request's connection, so a newer
            // request's connection stays reachable by cancel.
            if (connection == conn) {
                connection = null;
            }
        }
    }

    /**
     * Checked again on the main thread, so a cancel that comes while a callback is queued still
     * silences it.
     */
    private void post(final Runnable runnable) {
        final Thread owner = Thread.currentThread();
        // Drops callbacks from a thread that is no longer the newest worker, such as a first
        // request still running after get was called again.
        if (cancelled || owner != worker) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled && owner == worker) {
                    runnable.run();
                }
            }
        });
    }
}
