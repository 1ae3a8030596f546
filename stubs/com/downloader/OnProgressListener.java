package com.downloader;

/** Part of the stand-in downloader (see DownloadRequest): hears the bytes fetched so far. */
public interface OnProgressListener {
    void onProgress(Progress progress);
}
