package com.downloader;

/** Part of the stand-in downloader (see DownloadRequest): hears that the download was cancelled and its file removed. */
public interface OnCancelListener {
    void onCancel();
}
