package com.downloader;

/** Part of the stand-in downloader (see DownloadRequest): hears that the whole file is there, or that the fetch failed. */
public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
