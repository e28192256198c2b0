/* Stand-in for the MoPub SDK's MoPubLog (ad services are not rebuilt): writes to android.util.Log
 * unless the level is NONE. */
package com.mopub.common.logging;

import android.util.Log;

public class MoPubLog {
    public enum LogLevel { DEBUG, INFO, NONE }

    private static LogLevel level = LogLevel.NONE;

    public static void setLogLevel(LogLevel logLevel) {
        level = logLevel;
    }

    public static void log(String message) {
        if (level != LogLevel.NONE) Log.i("MoPub", message);
    }
}
