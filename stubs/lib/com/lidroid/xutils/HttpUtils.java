// Stand-in for xUtils 2's HttpUtils: downloads a URL to a file with HttpURLConnection on a
// background thread, resuming a partial file with a Range header, and reports to the callback
// on the main looper.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * download starts one new thread per call and returns the HttpHandler at once; transfer runs on
 * that thread and reports onStart, then onLoading at most about every 200 ms (and once more when
 * current reaches total), then one onSuccess or onFailure. Every report goes through post, which
 * checks the handler's cancel flag only when the main looper runs it, so a cancel drops any report
 * still queued.
 */
public class HttpUtils {

    private static final int TIMEOUT_MS = 15000;
    private static final long PROGRESS_INTERVAL_MS = 200;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Downloads url to target. With autoResume, an existing target is continued from its length
     * when the server answers 206, and written anew when it answers 200. autoRename (naming the
     * file after the server's answer) is not done: the file is always target.
     */
    public HttpHandler<File> download(final String url, final String target, final boolean autoResume,
                                      boolean autoRename, final RequestCallBack<File> callback) {
        final HttpHandler<File> handler = new HttpHandler<File>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                transfer(handler, url, new File(target), autoResume, callback);
            }
        }, "HttpUtils-download").start();
        return handler;
    }

    private void transfer(final HttpHandler<File> handler, String url, final File file, boolean autoResume,
                          final RequestCallBack<File> callback) {
        post(handler, new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        HttpURLConnection conn = null;
        try {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            long existing = autoResume && file.isFile() ? file.length() : 0;
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (existing > 0) {
                conn.setRequestProperty("Range", "bytes=" + existing + "-");
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new HttpException("HTTP " + code + " " + conn.getResponseMessage(), null);
            }
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            long current = append ? existing : 0;
            long length = conn.getContentLengthLong();
            long total = length < 0 ? 0 : current + length;
            long lastReport = 0;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[8192];
                int n;
                while (!handler.isCancelled() && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    current += n;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= PROGRESS_INTERVAL_MS || current == total) {
                        lastReport = now;
                        reportLoading(handler, callback, total, current);
                    }
                }
            }
            post(handler, new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(new ResponseInfo<File>(file));
                }
            });
        } catch (final HttpException e) {
            post(handler, new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(e, e.getMessage());
                }
            });
        } catch (final IOException e) {
            post(handler, new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(new HttpException(e.toString(), e), e.toString());
                }
            });
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void reportLoading(HttpHandler<File> handler, final RequestCallBack<File> callback,
                               final long total, final long current) {
        post(handler, new Runnable() {
            @Override
            public void run() {
                callback.onLoading(total, current, false);
            }
        });
    }

    /** Runs r on the main looper unless the download has been cancelled by then. */
    private void post(final HttpHandler<File> handler, final Runnable r) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!handler.isCancelled()) {
                    r.run();
                }
            }
        });
    }
}
