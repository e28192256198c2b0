/* Stand-in for the MoPub SDK's full-screen ad display (ad services are not rebuilt): the ad is a
 * dialog over the activity; closing it ends the ad. */
package com.mopub.mobileads;

import android.app.Activity;
import android.app.AlertDialog;

class FullscreenAd {
    static void show(Activity activity, String adUnitId, Runnable onClosed) {
        new AlertDialog.Builder(activity)
                .setTitle("Ad")
                .setMessage(adUnitId)
                .setPositiveButton("Close", null)
                .setOnDismissListener(dialog -> onClosed.run())
                .show();
    }
}
