package com.downloader;

/** Part of the stand-in downloader (see DownloadRequest): hears that the fetch has stopped for a pause. */
public interface OnPauseListener {
    void onPause();
}
