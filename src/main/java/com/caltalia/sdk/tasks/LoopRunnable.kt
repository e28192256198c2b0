package com.caltalia.sdk.tasks

import com.caltalia.sdk.CaltaliaLog

/**
 * Runs the callable and hands its result to callback; on any Exception it waits and runs again,
 * with no retry limit, until its thread is interrupted.
 */
internal class LoopRunnable<T> constructor(
    private val callable: PriorityCallable<T>,
    private val callback: (T) -> Unit
) : PriorityRunnable {

    override val priority: Int = callable.getPriority()

    private var timeout: Long = 10000

    override fun run() {
        while (true) {
            try {
                val result = callable.call()
                callback(result)
                return
            } catch (e: Exception) {
                CaltaliaLog.log("Throw with exception: $e")
                try {
                    // The wait grows with each failure: with an increment of 5000 the sleeps are
                    // 15000, 20000, 25000 ms.
                    timeout += callable.getIncrementMilliseconds()
                    CaltaliaLog.log("sleep for $timeout milliseconds")
                    Thread.sleep(timeout)

                } catch (wakeException: InterruptedException) {
                    // Interrupted, as when the executor shuts down: the task ends.
                    CaltaliaLog.log("InterruptedException: $wakeException")
                    Thread.currentThread().interrupt()
                    return
                }
                CaltaliaLog.log("finally restart task $callable")
            }
        }
    }
}
