/*
 * Writes SDK messages to the debug log under the tag Caltalia.
 */
package com.caltalia.sdk

import android.util.Log

object CaltaliaLog {

    private const val TAG = "Caltalia"

    fun log(message: String) {
        Log.d(TAG, message)
    }
}
