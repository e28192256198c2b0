/* Stand-in for Android's hidden com.android.internal.telephony.ITelephony, which the compile-time
 * android-all lacks: only the member the app calls. At run time the object comes from
 * TelephonyManager.getITelephony() through reflection. */
package com.android.internal.telephony;

public interface ITelephony {
    boolean endCall();
}
