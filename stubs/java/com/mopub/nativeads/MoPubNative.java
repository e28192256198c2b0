/* Stand-in for the MoPub SDK's MoPubNative (ad services are not rebuilt): a request loads without a
 * network, asynchronously on the main looper; an empty ad unit id fails with NO_FILL. */
package com.mopub.nativeads;

import android.os.Handler;
import android.os.Looper;

import com.mopub.mobileads.MoPubErrorCode;

public class MoPubNative {
    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(MoPubErrorCode errorCode);
    }

    private final String adUnitId;
    private final MoPubNativeNetworkListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MoPubNative(String adUnitId, MoPubNativeNetworkListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void makeRequest() {
        handler.post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) listener.onNativeFail(MoPubErrorCode.NO_FILL);
            else listener.onNativeLoad(new NativeAd(adUnitId));
        });
    }

    /** Drops a request still pending, so its listener is not called. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
