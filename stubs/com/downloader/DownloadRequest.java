/*
 * Runs each fetch on a new thread that shares the pausing and cancelling flags with pause and
 * cancel. The read loop checks those flags between reads, and end, which is synchronized with
 * cancel, chooses the cancel, pause or completion callback from them.
 */
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in downloader (the library is served by no registry here): fetches a URL over HTTP into a file on a thread
 * of its own. A pause ends the fetch; resuming asks the server for the bytes after those already in the file.
 * Every listener is called on the main thread.
 */
public class DownloadRequest implements Runnable {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String url;
    private final File file;
    private int id;
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnPauseListener onPauseListener;
    private OnCancelListener onCancelListener;
    private OnProgressListener onProgressListener;
    private OnDownloadListener onDownloadListener;
    volatile Status status = Status.UNKNOWN;
    private volatile boolean pausing, cancelling;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        file = new File(dirPath, fileName);
    }

    public DownloadRequest build() {
        return this;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        onPauseListener = listener;
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        onCancelListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    public int start(OnDownloadListener listener) {
        onDownloadListener = listener;
        file.delete();
        id = PRDownloader.add(this);
        resume();
        return id;
    }

    void resume() {
        pausing = false;
        status = Status.RUNNING;
        new Thread(this).start();
    }

    void pause() {
        pausing = true;
    }

    synchronized void cancel() {
        cancelling = true;
        if (status == Status.PAUSED) end();
    }

    @Override
    public void run() {
        try {
            long done = file.length();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (done > 0) connection.setRequestProperty("Range", "bytes=" + done + "-");
            int code = connection.getResponseCode();
            if (code / 100 != 2) throw new IOException("HTTP " + code);
            if (code != HttpURLConnection.HTTP_PARTIAL) done = 0;
            long total = done + connection.getContentLengthLong();
            main.post(() -> onStartOrResumeListener.onStartOrResume());
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file, done > 0)) {
                byte[] buffer = new byte[8192];
                int n;
                while (!pausing && !cancelling && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    Progress progress = new Progress(done, total);
                    main.post(() -> onProgressListener.onProgress(progress));
                }
            }
            end();
        } catch (IOException e) {
            PRDownloader.remove(id);
            main.post(() -> onDownloadListener.onError(new Error()));
        }
    }

    private synchronized void end() {
        if (cancelling) {
            file.delete();
            PRDownloader.remove(id);
            main.post(() -> onCancelListener.onCancel());
        } else if (pausing) {
            status = Status.PAUSED;
            main.post(() -> onPauseListener.onPause());
        } else {
            PRDownloader.remove(id);
            main.post(() -> onDownloadListener.onDownloadComplete());
        }
    }
}
