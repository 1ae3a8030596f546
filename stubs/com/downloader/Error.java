package com.downloader;

/** Part of the stand-in downloader (see DownloadRequest): a fetch that failed. */
public class Error {
}
