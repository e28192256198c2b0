/* Stand-in for PRDownloader's DownloadRequest (the library is not served): fetches url with
 * HttpURLConnection into a temporary file beside dirPath/fileName (parent folders made) and renames
 * it when complete. Progress, completion, errors (HTTP 400 and above, I/O failures) and
 * cancellation are posted to the main thread; after a cancel nothing else is delivered. */
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadRequest {
    private final String url;
    private final File file;
    final Object tag;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnCancelListener onCancelListener;
    private OnProgressListener onProgressListener;
    private OnDownloadListener onDownloadListener;
    private volatile boolean cancelled;

    DownloadRequest(String url, String dirPath, String fileName, Object tag) {
        this.url = url;
        this.file = new File(dirPath, fileName);
        this.tag = tag;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        onCancelListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    /** Queues the download and returns its id. */
    public int start(OnDownloadListener listener) {
        onDownloadListener = listener;
        // Ids come from a counter, so restarting the same download gets a new id; PRDownloader
        // derives its id from the url, folder and file name.
        int id = PRDownloader.nextId.getAndIncrement();
        PRDownloader.requests.put(id, this);
        PRDownloader.executor.execute(() -> {
            try {
                download();
            } finally {
                PRDownloader.requests.remove(id);
            }
        });
        return id;
    }

    void cancel() {
        if (cancelled) return;
        cancelled = true;
        mainHandler.post(() -> {
            if (onCancelListener != null) onCancelListener.onCancel();
        });
    }

    private void download() {
        File temp = new File(file.getPath() + ".temp");
        HttpURLConnection connection = null;
        try {
            if (cancelled) return;
            connection = (HttpURLConnection) new URL(url).openConnection();
            int code = connection.getResponseCode();
            if (code >= 400) {
                post(() -> onDownloadListener.onError(new Error(code, "HTTP " + code + " for " + url)));
                return;
            }
            long total = connection.getContentLengthLong();
            file.getParentFile().mkdirs();
            long current = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int read;
                while (!cancelled && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    current += read;
                    Progress progress = new Progress(current, total);
                    post(() -> {
                        if (onProgressListener != null) onProgressListener.onProgress(progress);
                    });
                }
            }
            if (cancelled) return;
            if (!temp.renameTo(file)) throw new IOException("Cannot rename " + temp + " to " + file);
            post(() -> onDownloadListener.onDownloadComplete());
        } catch (IOException e) {
            post(() -> onDownloadListener.onError(new Error(0, e.toString())));
        } finally {
            if (connection != null) connection.disconnect();
            // The partial file is always deleted and there is no pause or resume here, unlike
            // PRDownloader, which can pause and resume a download.
            temp.delete();
        }
    }

    /** Runs on the main thread unless the download was cancelled by then. */
    private void post(Runnable callback) {
        mainHandler.post(() -> {
            if (!cancelled) callback.run();
        });
    }
}
