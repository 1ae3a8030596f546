package com.downloader;

/** Part of the stand-in downloader (see DownloadRequest): hears that the fetch has begun or begun again. */
public interface OnStartOrResumeListener {
    void onStartOrResume();
}
