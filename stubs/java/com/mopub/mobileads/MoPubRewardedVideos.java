/* Stand-in for the MoPub SDK's MoPubRewardedVideos (ad services are not rebuilt): loads without a
 * network, asynchronously on the main looper (an empty ad unit id fails with NO_FILL), and shows
 * the video in the activity that MoPub's lifecycle hooks last saw; watching it to its close
 * earns the reward. */
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MoPub;

import java.util.HashSet;
import java.util.Set;

public class MoPubRewardedVideos {
    private static final Set<String> loaded = new HashSet<>();
    private static MoPubRewardedVideoListener listener;

    public static void setRewardedVideoListener(MoPubRewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static void loadRewardedVideo(String adUnitId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (adUnitId == null || adUnitId.isEmpty()) {
                listener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NO_FILL);
            } else {
                loaded.add(adUnitId);
                listener.onRewardedVideoLoadSuccess(adUnitId);
            }
        });
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return loaded.contains(adUnitId) && MoPub.getActivity() != null;
    }

    public static void showRewardedVideo(String adUnitId) {
        Activity activity = MoPub.getActivity();
        if (activity == null || !loaded.remove(adUnitId)) return;
        FullscreenAd.show(activity, adUnitId, () -> {
            if (listener != null) listener.onRewardedVideoCompleted(adUnitId);
        });
    }
}
