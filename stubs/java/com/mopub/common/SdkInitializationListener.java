/* Stand-in for the MoPub SDK's SdkInitializationListener (ad services are not rebuilt). */
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
