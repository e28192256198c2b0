/*
 * Shows a full-screen incoming-call overlay when a notification arrives from one of three dialer
 * packages, and relays the overlay's Accept and Reject taps to that notification's own action
 * intents. onNotificationPosted keeps the first two notification actions as PendingIntents, then
 * calls loadLiveScreen. That draws showView's window on API 26 and up, and starts
 * CallScreenActivity below that. The isRinging flag and the stored statusBarNotification are
 * shared with IncomingCallBroadcastReceiver, which re-arms the overlay on each RINGING phone state
 * and replays a notification that arrived while it was disarmed. Accept and reject commands also
 * arrive as in-app broadcasts through NLServiceReceiver.
 */
package com.ixdalor.screencall.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.PixelFormat
import android.os.Build
import android.os.IBinder
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.android.internal.telephony.ITelephony
import com.ixdalor.screencall.App
import com.ixdalor.screencall.R
import com.ixdalor.screencall.app_repository.AppKeyStorage
import com.ixdalor.screencall.app_repository.AppRepository
import com.ixdalor.screencall.model.UserContact
import com.ixdalor.screencall.model.WallpaperCall
import com.ixdalor.screencall.user_screens.call_screen.CallScreenActivity
import com.ixdalor.screencall.user_screens.view.TextureVideoView
import com.ixdalor.screencall.utils.Images
import com.ixdalor.screencall.utils.Utils

import java.io.File
import java.io.IOException

import javax.inject.Inject

class MainNotificationListenerService : NotificationListenerService() {
    companion object {
        const val KEY = "command"
        const val ACCEPT = "accept"
        const val CANCEL = "cancel"
        const val ACTION_LAUNCH = "LAUNCH"
        /**
         * Action listened for by NLServiceReceiver. It is registered as not exported, so it takes
         * commands sent from inside this app.
         */
        const val ACTION_SERVICE = "com.security.antivirus.NOTIFICATION_LISTENER_SERVICE"
        const val CHANNEL_ID = "Notification"
        /**
         * Used as both the id and the visible name of the channel that getNotification creates.
         */
        const val chanelId = "3D Wallpapers"
        const val NOTIFICATION_ID = 1
        private val TAG = MainNotificationListenerService::class.java.simpleName

        /**
         * True only when all three hold: the call theme is enabled, notification access is granted
         * and the app may draw overlays.
         */
        fun canStartService(context: Context, keyStorage: AppKeyStorage): Boolean {
            return keyStorage.isWallpaperCallEnabled && Utils.isHasAccessToNotification(context) && Utils.canDrawOverlays(context)
        }
    }

    /**
     * Root of the overlay window added to wm; hideWindow resets it to null after removing it.
     */
    private var view: View? = null
    private var tVideoView: TextureVideoView? = null
    private var mListenerConnected = false
    private lateinit var wm: WindowManager
    private lateinit var incomingCallReceiver: IncomingCallBroadcastReceiver
    private lateinit var nlServiceReciver: NLServiceReceiver
    var telephonyService: ITelephony? = null //Object for working with telephony

    @Inject
    lateinit var dataRepository: AppRepository
    @Inject
    lateinit var keyStorage: AppKeyStorage

    /**
     * Starts true, so the first dialer notification after the service starts can open the overlay.
     * It is set false once the overlay has been handled, and only a RINGING broadcast sets it back
     * to true.
     */
    private var isRinging = true
    private lateinit var packageManagerI: PackageManager
    /**
     * Dialer notification that arrived while isRinging was false, kept so the next RINGING
     * broadcast can replay it.
     */
    private var statusBarNotification: StatusBarNotification? = null

    override fun onCreate() {
        (applicationContext as App).component.inject(this)
        super.onCreate()
        Log.d(TAG, "onCreate")
        wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // Runs on creation and again on every onStartCommand. On API 26 and up this makes the
        // service a foreground service.
        showNotification()
        initFilter()
        packageManagerI = packageManager
    }

    private fun initFilter() {
        incomingCallReceiver = IncomingCallBroadcastReceiver()
        nlServiceReciver = NLServiceReceiver()
        val intentfilter = IntentFilter()
        intentfilter.addAction(ACTION_SERVICE)
        ContextCompat.registerReceiver(this, nlServiceReciver, intentfilter, ContextCompat.RECEIVER_NOT_EXPORTED)
        val intentfilter2 = IntentFilter()
        intentfilter2.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
        // The phone-state receiver is registered without the not-exported flag, unlike the command
        // receiver above.
        registerReceiver(incomingCallReceiver, intentfilter2)
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "onDestroy")
        // Removes the overlay before the receivers go away, so no window is left attached after
        // the service ends.
        hideWindow()
        unregisterReceiver(nlServiceReciver)
        unregisterReceiver(incomingCallReceiver)
        stopForeground(true)
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification) {
    }

    /**
     * Action intents taken from the last dialer notification that was handled. They are cleared
     * and read again for each new ring.
     */
    private var acceptPI: PendingIntent? = null
    private var rejectPI: PendingIntent? = null
    /**
     * Time of the last accept or reject, in milliseconds, used to suppress the overlay just after
     * a button press.
     */
    private var lastTimeAction = 0L

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        Log.d(TAG, sbn.packageName)
        // Only notifications from these three package names are considered; every other package is
        // only logged.
        if (sbn.packageName == "com.android.incallui"
            || sbn.packageName == "com.android.dialer"
            || sbn.packageName == "com.google.android.dialer") {
            if (keyStorage.isWallpaperCallEnabled) {
                if (Utils.checkPermission(this) && Utils.isHasAccessToNotification(this)) {
                    val wallpCall = keyStorage.wallpCall
                    if (wallpCall != null) {
                        if (isRinging) {
                            Log.d(TAG, "read actions")
                            acceptPI = null
                            rejectPI = null
                            try {
                                // The first action is kept as the reject intent and the second as
                                // the accept intent. An actions array with fewer than two entries
                                // throws, and the catch below stops the overlay for that
                                // notification.
                                if (sbn.notification.actions != null) {
                                    val actions = sbn.notification.actions
                                    rejectPI = actions[0].actionIntent
                                    acceptPI = actions[1].actionIntent
                                }
                                // With an accept at 10000 ms, a notification at 11500 ms gives
                                // 12000 < 11500, which is false, so nothing is shown. At 12500 ms
                                // the overlay loads.
                                if (lastTimeAction + 2000 < System.currentTimeMillis()) {
                                    loadLiveScreen("-1")
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            // Runs even when loading failed or was skipped, so further
                            // notifications are only stored until the phone rings again.
                            isRinging = false
                            statusBarNotification = null
                        } else {
                            // A later notification replaces an earlier stored one, so only the
                            // newest is replayed.
                            statusBarNotification = sbn
                        }
                    }
                }
            }
        }
    }

    @Throws(IOException::class)
    fun loadLiveScreen(number: String) {
        // Runs before callUserContact and wallpaperCall are read below. The "-1" passed from
        // onNotificationPosted is the value showView checks to hide the caller fields.
        dataRepository.initWallpaperCall(number)
        Log.d(TAG, "showView")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val callUserContact = dataRepository.callUserContact
            val wallpaperCall = dataRepository.wallpaperCall
            // If either value is null, no overlay is shown and the call goes on in the dialer's
            // own UI.
            if (callUserContact != null && wallpaperCall != null) {
                showView(callUserContact, wallpaperCall)
            }
        } else {
            val intent = Intent(this, CallScreenActivity::class.java)
            // Below API 26 the call screen runs as its own activity in a fresh task, because a
            // service has no activity to start it from.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        }
    }

    /**
     * Can be called with no overlay attached; it then only stops the last video view, if there is
     * one, and leaves view null.
     */
    private fun hideWindow() {
        if (tVideoView != null) {
            tVideoView!!.stop()
        }
        if (view != null) {
            wm.removeView(view)
        }
        view = null
    }

    fun reject() {
        try {
            // Stamped before sending so any notification the send triggers falls inside the 2000
            // ms window. If the intent was cancelled (the call has ended), the overlay still closes.
            lastTimeAction = System.currentTimeMillis()
            if (rejectPI != null) {
                rejectPI!!.send()
            }
        } catch (e: PendingIntent.CanceledException) {
            e.printStackTrace()
        } finally {
            hideWindow()
        }
    }

    /**
     * Mirrors reject, using the accept intent. The overlay closes even when no accept intent was
     * found.
     */
    fun accept() {
        try {
            lastTimeAction = System.currentTimeMillis()
            if (acceptPI != null) {
                acceptPI!!.send()
            }
        } catch (e: PendingIntent.CanceledException) {
            e.printStackTrace()
        } finally {
            hideWindow()
        }
    }

    override fun onListenerConnected() {
        Log.i(TAG, "Listener connected")
        // mListenerConnected is only written in this listing.
        mListenerConnected = true
    }

    override fun onBind(intent: Intent): IBinder? {
        return super.onBind(intent)
    }

    override fun onListenerDisconnected() {
        Log.i(TAG, "Listener disconnected")
        mListenerConnected = false

        // From API 24 the service asks the system to bind it again after a disconnect, so dialer
        // notifications keep arriving.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            requestRebind(ComponentName(this, MainNotificationListenerService::class.java))
        }
    }

    private fun showNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(NOTIFICATION_ID, getNotification(this))
        } else {
            val mNotifyMgr = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            mNotifyMgr.notify(NOTIFICATION_ID, getNotification(this))
        }
    }

    private fun showView(contact: UserContact, wallpaperCall: WallpaperCall) {
        Log.d(TAG, "showView")
        // Removes an overlay still attached from an earlier call, and stops its video, so only one
        // is added at a time.
        hideWindow()
        // API 26 and up require TYPE_APPLICATION_OVERLAY for app overlays; older versions use
        // TYPE_PHONE.
        val type: Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            type = WindowManager.LayoutParams.TYPE_PHONE
        }
        // The window fills the screen in both directions, and PixelFormat.UNKNOWN lets the window
        // manager pick the format.
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT,
            type,
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            PixelFormat.UNKNOWN
        )

        val li = baseContext.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        view = li.inflate(R.layout.activity_call_screen, null)
        view!!.findViewById<ImageView>(R.id.ivAccept).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                accept()
            }
        })

        view!!.findViewById<ImageView>(R.id.ivReject).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                reject()
            }
        })
        // "-1" means no caller is known, so the photo, name and number views are all hidden.
        if (contact.number == "-1") {
            view!!.findViewById<ImageView>(R.id.ivCaller).visibility = View.INVISIBLE
            view!!.findViewById<TextView>(R.id.tvCaller).visibility = View.INVISIBLE
            view!!.findViewById<TextView>(R.id.tvNumber).visibility = View.INVISIBLE
        } else {
            if (contact.bitmap != null) {
                view!!.findViewById<ImageView>(R.id.ivCaller).setImageBitmap(contact.bitmap)
            } else {
                view!!.findViewById<ImageView>(R.id.ivCaller).visibility = View.INVISIBLE
            }
            view!!.findViewById<TextView>(R.id.tvCaller).text = contact.name
            view!!.findViewById<TextView>(R.id.tvNumber).text = contact.number
        }
        // The angle swings between -10 and 10 degrees around a pivot at half the width and 90% of
        // the height of the accept icon. With 200 ms per pass and reverse repeat, one full swing
        // back and forth takes 400 ms and never stops.
        val anim = RotateAnimation(
            -10.0f, 10.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
            RotateAnimation.RELATIVE_TO_SELF, 0.9f
        )
        anim.setDuration(200)
        anim.setRepeatCount(Animation.INFINITE)
        anim.repeatMode = Animation.REVERSE
        view!!.findViewById<ImageView>(R.id.ivAccept).startAnimation(anim)

        val ivImage = view!!.findViewById<ImageView>(R.id.ivImage)
        // The thumbnail is loaded first, so something shows behind the buttons even when there is
        // no video file.
        Images.loadImage(ivImage, wallpaperCall.thumbnail)
        val tVideoView = view!!.findViewById<TextureVideoView>(R.id.videoPlayer)
        this.tVideoView = tVideoView
        tVideoView.scaleType = TextureVideoView.ScaleType.CENTER_CROP
        // The video is only read from the app's files directory when a file name is set. Otherwise
        // the player keeps the visibility it has in the layout.
        if (!TextUtils.isEmpty(wallpaperCall.fileName)) {
            tVideoView.setDataSource(File(filesDir.absolutePath, wallpaperCall.fileName).absolutePath)
            tVideoView.play()
            tVideoView.visibility = View.VISIBLE
        }
        // The window is added only after every view is bound and the video has started.
        wm.addView(view, params)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        showNotification()
        // The notification is posted again on every start, and the system is not asked to restart
        // the service if it kills it.
        return Service.START_NOT_STICKY
    }

    /**
     * On API 26 and up the channel is created on each call; creating a channel whose id already
     * exists does not make a second one. The notification is ongoing and not auto-cancelled, so
     * the user cannot swipe it away.
     */
    fun getNotification(context: Context): Notification {
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(NotificationChannel(chanelId, chanelId, NotificationManager.IMPORTANCE_DEFAULT))
            NotificationCompat.Builder(context, chanelId)
        } else {
            NotificationCompat.Builder(context, chanelId)
        }
        val notificationBuilder = builder
            .setSmallIcon(R.drawable.ic_ring_icon)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(R.string.notif_call_theme_desc))
            .setAutoCancel(false)
            .setOngoing(true)
        return notificationBuilder.build()
    }

    /**
     * Tracks phone state from the system broadcast to re-arm the overlay on each incoming ring.
     */
    inner class IncomingCallBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Only RINGING changes isRinging; other states leave it unchanged until the next ring.
            val state = intent!!.getStringExtra(TelephonyManager.EXTRA_STATE)
            if (state != null) {
                if (state == TelephonyManager.EXTRA_STATE_RINGING) {
                    Log.d(TAG, "ring")
                    isRinging = true
                    if (statusBarNotification != null ) {
                        // Replays a notification that arrived before the ring was seen. With
                        // isRinging now true, that notification can open the overlay.
                        onNotificationPosted(statusBarNotification!!)
                    }
                } else if (state == TelephonyManager.EXTRA_STATE_IDLE) {
                    // The call has ended: a notification kept from it is not replayed for the next.
                    statusBarNotification = null
                }
            }
        }
    }

    /**
     * Maps the KEY extra to an action: ACCEPT calls accept and CANCEL calls reject. Any other
     * value, or a missing extra, does nothing.
     */
    inner class NLServiceReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent!!.getStringExtra(KEY) == ACCEPT) {
                accept()
            } else if (intent.getStringExtra(KEY) == CANCEL) {
                reject()
            }
        }
    }

}
