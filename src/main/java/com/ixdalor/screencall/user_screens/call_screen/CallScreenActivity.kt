/*
 * Full-screen incoming-call UI built from the wallpaper and caller contact that AppRepository
 * holds; if either is null, the activity finishes at once. Accept always broadcasts ACCEPT to
 * MainNotificationListenerService. Reject broadcasts CANCEL on Android O and later and otherwise
 * calls endCall on the reflected ITelephony. The wallpaper video starts in onResume, pauses in
 * onStop and stops in onDestroy. A receiver registered for ACTION_CALL closes the screen when a
 * broadcast carries REJECT under KEY, and it is unregistered in onDestroy only if it was
 * registered.
 */
package com.ixdalor.screencall.user_screens.call_screen

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.android.internal.telephony.ITelephony
import com.ixdalor.screencall.App
import com.ixdalor.screencall.R
import com.ixdalor.screencall.app_repository.AppRepository
import com.ixdalor.screencall.model.UserContact
import com.ixdalor.screencall.model.WallpaperCall
import com.ixdalor.screencall.services.MainNotificationListenerService
import com.ixdalor.screencall.user_screens.view.TextureVideoView
import com.ixdalor.screencall.utils.Images
import com.ixdalor.screencall.utils.YaHelper

import java.io.File

import javax.inject.Inject

class CallScreenActivity : AppCompatActivity(), View.OnClickListener {

    @Inject
    lateinit var appRepository: AppRepository

    private var wallpaperCall: WallpaperCall? = null
    /**
     * Obtained only below Android Q, and onClick uses it only below Android O.
     */
    var telephonyService: ITelephony? = null
    /**
     * Guards unregisterReceiver in onDestroy, since the receiver is registered only when both
     * repository values are present.
     */
    var isRegisteredReceiver = false
    val receiver = CallReceiver()

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as App).component.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_screen)

        YaHelper.reportScreen("LiveScreen Screen")

        wallpaperCall = appRepository.wallpaperCall
        val userContact = appRepository.callUserContact
        if (wallpaperCall != null && userContact != null) {
            initViews(userContact)
            // On Q and later this lookup is skipped and telephonyService stays null.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                try {
                    // Hidden ITelephony is reached through reflection to end calls
                    val tm = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    val m = tm.javaClass.getDeclaredMethod("getITelephony")
                    m.isAccessible = true
                    telephonyService = m.invoke(tm) as ITelephony
                } catch (e: Exception) {
                    e.printStackTrace()
                    finish()
                }
            }
            val filter = IntentFilter()
            filter.addAction(ACTION_CALL)
            registerReceiver(receiver, filter)
            isRegisteredReceiver = true
        } else {
            finish()
        }
    }

    private fun initViews(userContact: UserContact) {
        findViewById<View>(R.id.ivAccept).setOnClickListener(this)
        findViewById<View>(R.id.ivReject).setOnClickListener(this)

        // A number of "-1" hides the caller image, name and number entirely.
        if (userContact.number == "-1") {
            findViewById<View>(R.id.ivCaller).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tvCaller).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tvNumber).visibility = View.INVISIBLE
        } else {
            // Without a bitmap only the caller image is hidden; the name and number still show.
            if (userContact.bitmap != null) {
                findViewById<ImageView>(R.id.ivCaller).setImageBitmap(userContact.bitmap)
            } else {
                findViewById<View>(R.id.ivCaller).visibility = View.INVISIBLE
            }
            findViewById<TextView>(R.id.tvCaller).text = userContact.name
            findViewById<TextView>(R.id.tvNumber).text = userContact.number
        }
        // Rocks the accept button between -10 and 10 degrees around a pivot at half its width and
        // 90% of its height, each swing lasting 200 ms, reversing forever.
        val rotateAnimation = RotateAnimation(-10f, 10f, Animation.RELATIVE_TO_SELF, .5f, RotateAnimation.RELATIVE_TO_SELF, .9f)
        rotateAnimation.duration = 200
        rotateAnimation.repeatCount = RotateAnimation.INFINITE
        rotateAnimation.repeatMode = RotateAnimation.REVERSE
        findViewById<View>(R.id.ivAccept).startAnimation(rotateAnimation)

        // The thumbnail shows first; play() later makes the video visible once a file name exists.
        Images.loadImage(findViewById<ImageView>(R.id.ivImage), wallpaperCall!!.thumbnail)
        findViewById<TextureVideoView>(R.id.videoPlayer).setScaleType(TextureVideoView.ScaleType.CENTER_CROP)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.ivReject -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val intent = Intent(MainNotificationListenerService.ACTION_SERVICE)
                    intent.putExtra(MainNotificationListenerService.KEY, MainNotificationListenerService.CANCEL)
                    sendBroadcast(intent)
                } else {
                    telephonyService?.endCall()
                }
                finish()
            }
            R.id.ivAccept -> {
                val intent = Intent(MainNotificationListenerService.ACTION_SERVICE)
                intent.putExtra(MainNotificationListenerService.KEY, MainNotificationListenerService.ACCEPT)
                sendBroadcast(intent)
                finish()
            }
        }
    }

    private fun play() {
        wallpaperCall?.let {
            // Nothing plays when fileName is empty or null; otherwise the video is read from the
            // app's files directory, so fileName "a.mp4" resolves to filesDir/a.mp4.
            if (!TextUtils.isEmpty(it.fileName)) {
                val prefix = filesDir.absolutePath
                val path = File(prefix, it.fileName)

                findViewById<TextureVideoView>(R.id.videoPlayer).setDataSource(path.absolutePath)
                findViewById<TextureVideoView>(R.id.videoPlayer).play()
                findViewById<TextureVideoView>(R.id.videoPlayer).visibility = View.VISIBLE
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Only pauses here; onResume calls play() again, which sets the data source anew.
        findViewById<TextureVideoView>(R.id.videoPlayer).pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<TextureVideoView>(R.id.videoPlayer).stop()
        if (isRegisteredReceiver) unregisterReceiver(receiver)
    }

    inner class CallReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Any other KEY value, including RING, is ignored.
            if (intent.getStringExtra(KEY) == REJECT) close()
        }
    }

    /**
     * Stops the video before finishing, so playback ends even before onDestroy runs.
     */
    fun close() {
        findViewById<TextureVideoView>(R.id.videoPlayer).stop()
        finish()
    }

    override fun onResume() {
        super.onResume()
        // Playback starts here rather than in onCreate, so it restarts each time the activity
        // returns to the foreground.
        play()
    }

    companion object {
        /**
         * Action the receiver listens for; senders must use this exact string and put REJECT under
         * KEY to close the screen.
         */
        const val ACTION_CALL = "com.toprevenueapp.launcher.CallScreenActivity"
        const val KEY = "key"
        const val REJECT = "reject"
        const val RING = "ring"
    }
}
