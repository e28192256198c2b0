package com.caltalia.sdk.tasks

import java.util.concurrent.Callable

/**
 * Work that LoopRunnable runs and, after a failure, runs again once the wait has grown by
 * getIncrementMilliseconds().
 */
interface PriorityCallable<T> : Callable<T> {
    fun getPriority(): Int
    fun getIncrementMilliseconds(): Long
}
