/* Stand-in for the MoPub SDK's MoPubErrorCode (ad services are not rebuilt). */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    /** The ad unit id is empty: no ad can be served for it. */
    NO_FILL
}
