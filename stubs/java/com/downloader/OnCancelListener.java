/* Stand-in for PRDownloader's OnCancelListener (the library is not served). */
package com.downloader;

public interface OnCancelListener {
    void onCancel();
}
