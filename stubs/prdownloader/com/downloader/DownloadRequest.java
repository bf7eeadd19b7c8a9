// A small stand-in for the PRDownloader library (com.downloader), written for this app: the request
// build() gives, with the listener setters the app chains and start(). start() downloads the URL
// over HTTP (HttpURLConnection) on a background thread into dirPath/fileName (making the folder),
// and reports onStartOrResume, onProgress, then onDownloadComplete or onError on the main thread.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadRequest {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "PRDownloader-stand-in");
            t.setDaemon(true);
            return t;
        }
    });
    private static final long PROGRESS_EVERY_MS = 100;

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnStartOrResumeListener onStartOrResume;
    private OnPauseListener onPause;
    private OnCancelListener onCancel;
    private OnProgressListener onProgress;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResume = listener;
        return this;
    }

    /** Kept only: this stand-in cannot pause. */
    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        onPause = listener;
        return this;
    }

    /** Kept only: this stand-in cannot cancel. */
    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        onCancel = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgress = listener;
        return this;
    }

    /** Starts the download in the background; returns its id (a new one per start). */
    public int start(final OnDownloadListener listener) {
        // Each start takes the next number from one counter shared by all requests, so the same
        // url, dirPath and fileName get a different id every time; PRDownloader instead derives
        // the id from those three values, so repeating a request gives the same id.
        int id = NEXT_ID.getAndIncrement();
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                download(listener);
            }
        });
        return id;
    }

    private void download(final OnDownloadListener listener) {
        if (onStartOrResume != null) {
            final OnStartOrResumeListener l = onStartOrResume;
            main.post(new Runnable() {
                @Override
                public void run() {
                    l.onStartOrResume();
                }
            });
        }
        File target = new File(dirPath, fileName);
        File part = new File(target.getPath() + ".part");
        HttpURLConnection conn = null;
        try {
            File dir = target.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot make folder " + dir);
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.setInstanceFollowRedirects(true);
            int code = conn.getResponseCode();
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            long total = conn.getContentLength();
            long done = 0;
            long lastReport = 0;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                    done += n;
                    long now = System.currentTimeMillis();
                    if (total > 0 && (now - lastReport >= PROGRESS_EVERY_MS || done == total)) {
                        lastReport = now;
                        progress(done, total);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (total > 0 && done != total) {
                throw new IOException("got " + done + " of " + total + " bytes");
            }
            if (target.exists() && !target.delete() || !part.renameTo(target)) {
                throw new IOException("cannot write " + target);
            }
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onDownloadComplete();
                    }
                }
            });
        } catch (final Exception e) {
            // The partly written .part file is deleted on any failure, so a later start of the
            // same request always begins again from the first byte; PRDownloader instead keeps its
            // partial file so that a later start can resume the download.
            part.delete();
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onError(new Error(String.valueOf(e)));
                    }
                }
            });
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void progress(long done, long total) {
        final OnProgressListener l = onProgress;
        if (l == null) {
            return;
        }
        final Progress p = new Progress(done, total);
        main.post(new Runnable() {
            @Override
            public void run() {
                l.onProgress(p);
            }
        });
    }
}
