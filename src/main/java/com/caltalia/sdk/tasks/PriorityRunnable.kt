package com.caltalia.sdk.tasks

/**
 * A task for the SDK's executor, which runs the highest priority first.
 */
interface PriorityRunnable : Runnable {
    val priority: Int
}
