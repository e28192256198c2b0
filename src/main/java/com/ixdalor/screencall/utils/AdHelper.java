/*
 * Loads and shows the ads of one screen through MoPub, keeping the state each ad type needs
 * between its load and its show. Every load walks its list of ad units by calling itself again
 * with the next index from the failure listener. The interstitial's progress is kept in
 * interStatus, which showLoadedInterAd and getInterStatusAndShowAd read. The owner must call
 * setResume as the screen resumes and pauses for showInterOnLoad to take effect, and destroy when
 * the screen goes.
 */
package com.ixdalor.screencall.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.ixdalor.screencall.R;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.ViewBinder;

/**
 * Loads the MoPub interstitial, rewarded and native ads of one screen. Each init takes ad unit ids
 * (string resources) and tries them in order, moving to the next when one fails to load.
 */
public class AdHelper {

    private static final String TAG = AdHelper.class.getSimpleName();

    /**
     * INTER_NONE is the start value and also the state after a failed chain or a shown ad, so
     * callers cannot tell these cases apart.
     */
    public static final int INTER_LOADING = 0;
    public static final int INTER_LOADED = 1;
    public static final int INTER_NONE = 2;

    /** Show the interstitial as soon as it loads, if the screen is resumed then. */
    private final boolean showInterOnLoad;
    /**
     * Only read when an interstitial finishes loading, to decide whether it is shown at once.
     */
    private boolean isResume;

    private MoPubInterstitial interstitial;
    @Nullable
    private InterCallback interCallback;
    /**
     * Set to LOADING by initInterAds, to LOADED by a successful load, and back to NONE when the
     * chain fails, when the ad is shown, or on destroy.
     */
    private int interStatus = INTER_NONE;

    private MoPubNative moPubNative;
    /**
     * The latest successful native load, or null before any load and after destroy.
     */
    private NativeAd loadedNativeAd;

    private RewardCallback rewardCallback;

    public AdHelper(boolean showInterOnLoad) {
        this.showInterOnLoad = showInterOnLoad;
    }

    public boolean isResume() {
        return isResume;
    }

    public void setResume(boolean resume) {
        isResume = resume;
    }

    public void initNative(Context context, NativeCallBack callBack, int place, @StringRes int... adUnitIds) {
        loadNative(context, callBack, place, adUnitIds, 0);
    }

    private void loadNative(Context context, NativeCallBack callBack, int place, int[] adUnitIds, int index) {
        // An index past the end means every id has failed. With no ids at all, the callback fails
        // at once and no request is made.
        if (index >= adUnitIds.length) {
            callBack.onNativeFailed();
            return;
        }
        // Each attempt replaces moPubNative, so destroy only reaches the latest request.
        moPubNative = new MoPubNative(context.getString(adUnitIds[index]), new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(NativeAd nativeAd) {
                loadedNativeAd = nativeAd;
                callBack.onNativeLoaded(nativeAd);
            }

            @Override
            public void onNativeFail(MoPubErrorCode errorCode) {
                Log.d(TAG, "Native ad " + (index + 1) + " of place " + place + " failed: " + errorCode);
                // For example, with ids {A, B}: A fails, so index 1 tries B; B fails, so index 2
                // ends in onNativeFailed. The depth of recursion is bounded by the number of ids.
                loadNative(context, callBack, place, adUnitIds, index + 1);
            }
        });
        moPubNative.makeRequest();
    }

    public void initInterAds(Activity activity, @Nullable InterCallback callback, @StringRes int... adUnitIds) {
        // A second init destroys the earlier interstitial and restarts the chain at index 0 with
        // the new callback.
        if (interstitial != null) interstitial.destroy();
        interCallback = callback;
        // Set before the first request, so the status reads 0 across every retry until the chain
        // ends.
        interStatus = INTER_LOADING;
        loadInter(activity, adUnitIds, 0);
    }

    private void loadInter(Activity activity, int[] adUnitIds, int index) {
        if (index >= adUnitIds.length) {
            interStatus = INTER_NONE;
            if (interCallback != null) interCallback.onAdFailed();
            return;
        }
        interstitial = new MoPubInterstitial(activity, activity.getString(adUnitIds[index]));
        interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial ad) {
                interStatus = INTER_LOADED;
                if (interCallback != null) interCallback.onAdLoaded();
                // When the screen is paused the ad stays LOADED, waiting for showLoadedInterAd or
                // getInterStatusAndShowAd.
                if (showInterOnLoad && isResume) showLoadedInterAd();
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial ad, MoPubErrorCode errorCode) {
                Log.d(TAG, "Interstitial " + (index + 1) + " failed: " + errorCode);
                // The failed ad is destroyed before the next attempt overwrites the interstitial
                // field.
                ad.destroy();
                loadInter(activity, adUnitIds, index + 1);
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial ad) {
                if (interCallback != null) interCallback.onAdClosed();
            }
        });
        interstitial.load();
    }

    /**
     * Shows the loaded interstitial once. With none ready (still loading, failed or already shown)
     * the callback hears onAdClosed at once, so the screen goes on as after the ad.
     */
    public void showLoadedInterAd() {
        // If the status is LOADED but the ad is not ready, the callback hears onAdClosed and the
        // status stays LOADED.
        if (interStatus == INTER_LOADED && interstitial.isReady()) {
            // Reset before showing, so a second call gets onAdClosed instead of showing the ad
            // again.
            interStatus = INTER_NONE;
            interstitial.show();
        } else if (interCallback != null) {
            interCallback.onAdClosed();
        }
    }

    /** 0 while loading, 1 when loaded (the ad is shown now), 2 when it failed or none is held. */
    public int getInterStatusAndShowAd() {
        // The status is read first because showing resets it. For example, LOADED returns 1 while
        // interStatus becomes 2.
        int status = interStatus;
        if (status == INTER_LOADED) showLoadedInterAd();
        return status;
    }

    /** The rewarded video is shown as soon as it loads; onAdLoaded tells it is on screen. */
    public void initRewardAds(Activity activity, RewardCallback callback, @StringRes int... adUnitIds) {
        // One callback per helper; a second init replaces the first.
        rewardCallback = callback;
        loadReward(activity, adUnitIds, 0);
    }

    private void loadReward(Activity activity, int[] adUnitIds, int index) {
        if (index >= adUnitIds.length) {
            rewardCallback.onAdFaild();
            return;
        }
        // The listener is set through a static call, so it is shared by every rewarded load in the
        // app. Each attempt installs a new one that carries its own index.
        MoPubRewardedVideos.setRewardedVideoListener(new MoPubRewardedVideoListener() {
            @Override
            public void onRewardedVideoLoadSuccess(String adUnitId) {
                // A load success with no video available is treated like a failure and moves on to
                // the next id.
                if (MoPubRewardedVideos.hasRewardedVideo(adUnitId)) {
                    MoPubRewardedVideos.showRewardedVideo(adUnitId);
                    // Called after the show request, so it means the video is on screen.
                    rewardCallback.onAdLoaded();
                } else {
                    loadReward(activity, adUnitIds, index + 1);
                }
            }

            @Override
            public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
                Log.d(TAG, "Rewarded video " + (index + 1) + " failed: " + errorCode);
                loadReward(activity, adUnitIds, index + 1);
            }

            @Override
            public void onRewardedVideoCompleted(String adUnitId) {
                // Completing the video, not merely loading or showing it, is what reports the
                // reward.
                rewardCallback.onRewarded();
            }
        });
        MoPubRewardedVideos.loadRewardedVideo(activity.getString(adUnitIds[index]));
    }

    @Nullable
    public NativeAd getLoadedNativeAd() {
        return loadedNativeAd;
    }

    /** Drops every ad and pending load; the helper can be used again afterwards. */
    public void destroy() {
        if (interstitial != null) interstitial.destroy();
        if (moPubNative != null) moPubNative.destroy();
        // The shared listener is cleared only if this helper started a rewarded load.
        if (rewardCallback != null) MoPubRewardedVideos.setRewardedVideoListener(null);
        interstitial = null;
        interCallback = null;
        interStatus = INTER_NONE;
        moPubNative = null;
        loadedNativeAd = null;
        rewardCallback = null;
    }

    /** Replaces the container's content with the ad drawn in layout_ad_native. */
    public static void populateUnifiedNativeAdView(ViewGroup container, NativeAd nativeAd) {
        // A fresh renderer is built for each call, always binding the main image.
        MoPubStaticNativeAdRenderer renderer = getStaticRender(R.layout.layout_ad_native, true);
        View adView = renderer.createAdView(container.getContext(), container);
        renderer.renderAdView(adView, nativeAd);
        // Removing first leaves the ad as the container's only child.
        container.removeAllViews();
        container.addView(adView);
    }

    /** Binds the ad views of layout; the main image only when withMainImage. */
    public static MoPubStaticNativeAdRenderer getStaticRender(@LayoutRes int layout, boolean withMainImage) {
        ViewBinder.Builder builder = new ViewBinder.Builder(layout)
                .titleId(R.id.tvAdTitle)
                .textId(R.id.tvAdText)
                .iconImageId(R.id.ivAdIcon)
                .callToActionId(R.id.btnAdCta);
        // Without this call, the main image is not bound at all.
        if (withMainImage) builder.mainImageId(R.id.ivAdImage);
        return new MoPubStaticNativeAdRenderer(builder.build());
    }

    // The MoPub stand-in mediates no AdMob or Facebook ads: their layouts get MoPub's own renderer.
    public static MoPubStaticNativeAdRenderer getAdmobRender(@LayoutRes int layout, boolean withMainImage) {
        // Delegates to getStaticRender, so the layout needs the same view ids that getStaticRender
        // binds.
        return getStaticRender(layout, withMainImage);
    }

    public static MoPubStaticNativeAdRenderer getFacebookRender(@LayoutRes int layout, boolean withMainImage) {
        return getStaticRender(layout, withMainImage);
    }

    public interface NativeCallBack {
        /**
         * Empty defaults let callers override only the events they care about.
         */
        default void onNativeLoaded(NativeAd nativeAd) {
        }

        default void onNativeFailed() {
        }
    }

    public interface InterCallback {
        default void onAdLoaded() {
        }

        default void onAdClosed() {
        }

        /** Every ad unit id failed. */
        default void onAdFailed() {
        }
    }

    /**
     * Has no defaults, so every implementer must handle the load, the failure of all ids, and the
     * reward.
     */
    public interface RewardCallback {
        void onAdLoaded();

        void onAdFaild();

        void onRewarded();
    }
}
