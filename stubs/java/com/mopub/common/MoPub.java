/* Stand-in for the MoPub SDK's MoPub entry point (ad services are not rebuilt): no network; it
 * initializes at once and tracks the current activity, in which rewarded videos are shown. */
package com.mopub.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.logging.MoPubLog;

import java.lang.ref.WeakReference;

public class MoPub {
    private static boolean initialized;
    private static WeakReference<Activity> activity = new WeakReference<>(null);

    public static boolean isSdkInitialized() {
        return initialized;
    }

    /** Calls the listener asynchronously on the main looper, as the SDK finishes its set-up. */
    public static void initializeSdk(Context context, SdkConfiguration configuration, SdkInitializationListener listener) {
        MoPubLog.setLogLevel(configuration.getLogLevel());
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            MoPubLog.log("SDK initialized with ad unit " + configuration.getAdUnitId()
                    + ", legitimate interest allowed: " + configuration.isLegitimateInterestAllowed());
            if (listener != null) listener.onInitializationFinished();
        });
    }

    /** The activity last created or resumed, or null. */
    public static Activity getActivity() {
        return activity.get();
    }

    public static void onCreate(Activity a) {
        activity = new WeakReference<>(a);
    }

    public static void onResume(Activity a) {
        activity = new WeakReference<>(a);
    }

    public static void onDestroy(Activity a) {
        if (activity.get() == a) activity.clear();
    }

    // The SDK's other lifecycle hooks: nothing to do without a network or a video player.
    public static void onStart(Activity a) {}

    public static void onRestart(Activity a) {}

    public static void onPause(Activity a) {}

    public static void onStop(Activity a) {}

    public static void onBackPressed(Activity a) {}
}
