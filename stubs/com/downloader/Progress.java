package com.downloader;

/** Part of the stand-in downloader (see DownloadRequest): the bytes in the file so far and the whole file's size. */
public class Progress {
    public final long currentBytes, totalBytes;

    Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
