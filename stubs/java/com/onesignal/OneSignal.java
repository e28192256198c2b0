/*
 * Stand-in for the OneSignal push SDK (com.onesignal:OneSignal 3.16.1). The served SDK needs the Android
 * Support Library, Firebase Messaging and Play Services, none of which Maven Central serves, so it cannot
 * run here. Push delivery is a service that is not rebuilt: this only records that the app started it.
 */
package com.onesignal;

import android.content.Context;

public final class OneSignal {
    private static Context appContext;

    private OneSignal() {
    }

    public static Builder startInit(Context context) {
        return new Builder(context.getApplicationContext());
    }

    public static final class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        public void init() {
            appContext = context;
        }
    }
}
