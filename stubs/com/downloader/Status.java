package com.downloader;

/** Part of the stand-in downloader (see DownloadRequest): UNKNOWN for an id that is neither running nor paused. */
public enum Status {
    RUNNING, PAUSED, UNKNOWN
}
