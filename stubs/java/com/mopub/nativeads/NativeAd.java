/* Stand-in for the MoPub SDK's NativeAd (ad services are not rebuilt): the assets of one house ad
 * made for its ad unit, without a network. */
package com.mopub.nativeads;

public class NativeAd {
    public final String adUnitId;
    public final String title;
    public final String text;
    public final String callToAction;

    public NativeAd(String adUnitId) {
        this.adUnitId = adUnitId;
        title = "Ad";
        text = "Sponsored content for ad unit " + adUnitId;
        callToAction = "Learn more";
    }
}
