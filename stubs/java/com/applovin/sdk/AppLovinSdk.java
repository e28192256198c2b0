/* Stand-in for the AppLovin SDK's AppLovinSdk (ad services are not rebuilt): there are no mediated
 * networks to set up offline, so initializing only records and logs it. */
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinSdk {
    private static boolean initialized;

    public static void initializeSdk(Context context) {
        if (!initialized) Log.i("AppLovinSdk", "initialized for " + context.getPackageName());
        initialized = true;
    }
}
