/*
 * Keeps each request in a static map under an increasing id until it ends; calls for an unknown id
 * do nothing.
 */
package com.downloader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in downloader (see DownloadRequest): makes downloads and finds the running and paused ones by id. */
public class PRDownloader {
    private static final Map<Integer, DownloadRequest> requests = new ConcurrentHashMap<>();
    private static int lastId;

    public static DownloadRequest download(String url, String dirPath, String fileName) {
        return new DownloadRequest(url, dirPath, fileName);
    }

    static synchronized int add(DownloadRequest request) {
        requests.put(++lastId, request);
        return lastId;
    }

    static void remove(int id) {
        requests.remove(id);
    }

    public static Status getStatus(int id) {
        DownloadRequest request = requests.get(id);
        return request == null ? Status.UNKNOWN : request.status;
    }

    public static void pause(int id) {
        DownloadRequest request = requests.get(id);
        if (request != null) request.pause();
    }

    public static void resume(int id) {
        DownloadRequest request = requests.get(id);
        if (request != null) request.resume();
    }

    public static void cancel(int id) {
        DownloadRequest request = requests.get(id);
        if (request != null) request.cancel();
    }
}
