/*
 * Tracks whether the whole process is in the foreground through process lifecycle events, keeping
 * the result in static flags; going to the background also sets IS_NEED_SHOW_INTERSITIAL.
 */
package com.ixdalor.screencall

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

class ApplicationObserver : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onForeground() {
        APP_IS_IN_FOREGROUND =true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onBackground() {
        APP_IS_IN_FOREGROUND =false
        IS_NEED_SHOW_INTERSITIAL = true
    }

    companion object {
        var APP_IS_IN_FOREGROUND  = false
        var IS_NEED_SHOW_INTERSITIAL  = false
    }
}
