/*
 * start saves the application context, key and user id and queues a start report; syncPurchases
 * queues a sync report. Both go through send, which reads the endpoint meta-data and builds the
 * JSON body at call time, then hands a LoopRunnable around a ReportCallable to a one-thread
 * executor. start has to run first, since send reads the lateinit context that start sets.
 */
package com.caltalia.sdk

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import com.caltalia.sdk.tasks.LoopRunnable
import com.caltalia.sdk.tasks.PriorityCallable
import com.caltalia.sdk.tasks.PriorityRunnable
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Keeps the app's user id and sends the start and purchase-sync reports to the endpoint named by
 * the application's meta-data ENDPOINT_KEY. Reports go one at a time on a background thread,
 * highest priority first, and a failed one is sent again until it gets through.
 */
object Caltalia {

    private const val ENDPOINT_KEY = "com.caltalia.sdk.ENDPOINT"
    private const val PRIORITY_START = 2
    /**
     * A higher number runs first: with a start and a sync report both waiting in the queue, the
     * start report (2) goes before the sync report (1). A report that is already running is not
     * interrupted.
     */
    private const val PRIORITY_SYNC = 1

    @SuppressLint("StaticFieldLeak")
    private lateinit var context: Context
    private var key = ""
    private var userId = ""

    /**
     * One thread, so reports run one after another. The queue's comparator casts each waiting task
     * to PriorityRunnable, so only such tasks may be passed to execute.
     */
    private val executor = ThreadPoolExecutor(
        1, 1, 0L, TimeUnit.MILLISECONDS,
        PriorityBlockingQueue<Runnable>(11, compareByDescending<Runnable> { (it as PriorityRunnable).priority }),
        ThreadFactory { Thread(it, "caltalia").apply { isDaemon = true } }
    )

    @JvmStatic
    fun start(context: Context, key: String, userId: String) {
        this.context = context.applicationContext
        this.key = key
        this.userId = userId
        send("start", PRIORITY_START)
    }

    @JvmStatic
    fun userId(): String = userId

    @JvmStatic
    fun syncPurchases() {
        send("sync", PRIORITY_SYNC)
    }

    /**
     * The body is fixed here, so a queued report keeps the key and user id it was made with even
     * if start runs again. The path is appended to the meta-data value as it stands.
     */
    private fun send(path: String, priority: Int) {
        val appInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        val url = appInfo.metaData.getString(ENDPOINT_KEY) + path
        val body = JSONObject()
            .put("key", key)
            .put("user_id", userId)
            .put("package", context.packageName)
            .toString()
        executor.execute(LoopRunnable(ReportCallable(url, body, priority)) { code ->
            CaltaliaLog.log("$path report answered $code")
        })
    }

    /** POSTs a JSON body; any answer but 2xx throws, so that LoopRunnable sends it again. */
    private class ReportCallable(
        private val url: String,
        private val body: String,
        private val priority: Int
    ) : PriorityCallable<Int> {

        override fun call(): Int {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                // toByteArray encodes UTF-8, which matches the charset named in Content-Type.
                connection.outputStream.use { it.write(body.toByteArray()) }
                val code = connection.responseCode
                if (code !in 200..299) throw IOException("$url answered $code")
                return code
            } finally {
                connection.disconnect()
            }
        }

        override fun getPriority(): Int = priority

        override fun getIncrementMilliseconds(): Long = 5000

        override fun toString(): String = "report to $url"
    }
}
