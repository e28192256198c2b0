/* Stand-in for PRDownloader's Error (the library is not served): a server answer of 400 or more
 * (responseCode) or a connection/file failure (responseCode 0). */
package com.downloader;

public class Error {
    public final int responseCode;
    public final String message;

    public Error(int responseCode, String message) {
        this.responseCode = responseCode;
        this.message = message;
    }

    @Override
    public String toString() {
        return "Error(" + responseCode + ", " + message + ")";
    }
}
