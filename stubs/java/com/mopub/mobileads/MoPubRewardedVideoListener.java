/* Stand-in for the MoPub SDK's MoPubRewardedVideoListener (ad services are not rebuilt). */
package com.mopub.mobileads;

public interface MoPubRewardedVideoListener {
    void onRewardedVideoLoadSuccess(String adUnitId);

    void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode);

    void onRewardedVideoCompleted(String adUnitId);
}
