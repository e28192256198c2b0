/* Stand-in for PRDownloader (the library is not served): downloads over HTTP on background
 * threads into dirPath/fileName, cancels by tag, and calls back on the main thread. */
package com.downloader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class PRDownloader {
    static final ExecutorService executor = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, "PRDownloader");
        thread.setDaemon(true);
        return thread;
    });
    static final Map<Integer, DownloadRequest> requests = new ConcurrentHashMap<>();
    static final AtomicInteger nextId = new AtomicInteger(1);

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    /** Cancels every running or waiting download with this tag. */
    public static void cancel(Object tag) {
        for (DownloadRequest request : requests.values()) {
            if (tag.equals(request.tag)) request.cancel();
        }
    }
}
