/*
 * Shows a call-screen wallpaper passed in through the intent, drives its download through a view
 * model and lets the user apply it as the call theme. onCreate injects dependencies, reads the
 * wallpaper, wires up clicks and builds the static UI. It then subscribes to download updates
 * before requesting the download. Each non-null update re-checks the wallpaper's file names and
 * progress to choose between the loading panel, the retry panel and the main preview, whose video
 * follows the activity lifecycle.
 */
package com.ixdalor.screencall.user_screens.wallpaper_preview

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Button

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.ixdalor.screencall.App
import com.ixdalor.screencall.R
import com.ixdalor.screencall.app_repository.AppKeyStorage
import com.ixdalor.screencall.model.Wallpaper3d
import com.ixdalor.screencall.model.WallpaperCall
import com.ixdalor.screencall.model.WallpaperWithUrl
import com.ixdalor.screencall.user_screens.parent.ParentActivity
import com.ixdalor.screencall.user_screens.permission.PermissionActivity
import com.ixdalor.screencall.user_screens.success.SuccessActivity
import com.ixdalor.screencall.user_screens.view.TextureVideoView
import com.ixdalor.screencall.utils.Images
import com.ixdalor.screencall.utils.Utils

import java.io.File

import javax.inject.Inject

class WallpaperCallPreviewActivity : ParentActivity(), View.OnClickListener {

    companion object {
        val TAG: String = WallpaperCallPreviewActivity::class.java.simpleName
        const val EXTRA_WALLPAPER = "wallpaper"
        /**
         * Stores the wallpaper as a Serializable extra under EXTRA_WALLPAPER, which onCreate reads
         * back with a non-null cast.
         */
        fun makeIntent(activity: Activity, wallpaper: WallpaperCall): Intent {
            val intent = Intent(activity, WallpaperCallPreviewActivity::class.java)
            intent.putExtra(EXTRA_WALLPAPER, wallpaper)
            return intent
        }
    }


    @Inject lateinit var  viewModelFactory: ViewModelProvider.Factory
    @Inject lateinit var appKeyStorage : AppKeyStorage

    lateinit var wallpaper: WallpaperCall
    private lateinit var previewViewModel: WallpaperPreviewViewModel
    private var isInit = false
    private var isResume = false
    private var wallpCall: WallpaperCall? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as App).component.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallpaper_call_preview)
        isHasSubscribe = appKeyStorage.isPremium

        previewViewModel = ViewModelProviders.of(this, viewModelFactory).get(WallpaperPreviewViewModel::class.java)


        wallpaper = intent.getSerializableExtra(EXTRA_WALLPAPER) as WallpaperCall

        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        findViewById<TextView>(R.id.tvSetTheme).setOnClickListener(this)
        findViewById<Button>(R.id.btnRetry).setOnClickListener(this)

        wallpCall = appKeyStorage.wallpCall
        // If this wallpaper is already the stored call theme, the button shows the current label
        // from the start.
        if (wallpCall?.id == wallpaper.id) {
            findViewById<TextView>(R.id.tvSetTheme).setText(R.string.preview_current)
        }
        initUI()
        initObservers()
    }

    private fun initObservers() {
        previewViewModel.getDownloadLiveData().observe(this, Observer { item ->
            if(item!=null){
                updateUI()
            }
        })

        // This request comes after subscribing so that updateUI reacts to its progress; the retry
        // button calls the same method again.
        previewViewModel.addDownload(wallpaper)
    }

    /**
     * Reads this activity's wallpaper field rather than the emitted item, so it reflects whatever
     * file names and progress that object holds when called.
     */
    private fun updateUI(){
        // Type 1 is a 3D wallpaper, downloaded only once all three pictures are present
        val isDownloaded = if (wallpaper.type == 1) {
            val wallpaper3d = wallpaper as Wallpaper3d
            wallpaper3d.pictures.fileNames[0].isNotEmpty() && wallpaper3d.pictures.fileNames[1].isNotEmpty() &&
                    wallpaper3d.pictures.fileNames[2].isNotEmpty()
        } else {
            (wallpaper as WallpaperWithUrl).fileName.isNotEmpty()
        }

        // Checked in order: a finished download wins; progress 40 shows the loading panel with the
        // bar at 40; progress -1 shows the retry panel; progress 0 leaves the panels unchanged.
        if(isDownloaded){
            openMain()
        }else if(wallpaper.progress > 0){
            showLoading()
            findViewById<ProgressBar>(R.id.progressBar).progress = wallpaper.progress
        }else if (wallpaper.progress < 0){
            hideLoading()
        }
    }

    override fun onResume() {
        super.onResume()
        isResume = true
        playVideo()
    }

    private fun playVideo() {
        // The empty-name check skips playback until a file name exists; openMain calls this again
        // once the download completes, and onResume restarts it after a pause.
        if (findViewById<TextureVideoView?>(R.id.videoPlayer) != null && !TextUtils.isEmpty(wallpaper.fileName)) {
            val file = File(filesDir.absolutePath, wallpaper.fileName)

                findViewById<TextureVideoView>(R.id.videoPlayer).setDataSource(file.absolutePath)
                findViewById<TextureVideoView>(R.id.videoPlayer).play()
                findViewById<TextureVideoView>(R.id.videoPlayer).visibility = View.VISIBLE

        }
    }

    override fun onPause() {
        super.onPause()
        isResume = false
        findViewById<TextureVideoView?>(R.id.videoPlayer)?.pause()
    }

    override fun onStop() {
        super.onStop()
        findViewById<TextureVideoView?>(R.id.videoPlayer)?.stop()
    }

    private fun initUI(){
        Images.loadImage(findViewById<ImageView>(R.id.ivImage), wallpaper.thumbnail)

        // Swings between -10 and 10 degrees around a pivot at half the width and 90% of the
        // height, reversing every 200 ms without end, so the icon rocks back and forth.
        val rotateAnim = RotateAnimation(-10F, 10F,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.9f)
        rotateAnim.duration = 200
        rotateAnim.repeatCount = Animation.INFINITE
        rotateAnim.repeatMode = Animation.REVERSE
        findViewById<ImageView>(R.id.ivAccept).startAnimation(rotateAnim)

        findViewById<TextureVideoView>(R.id.videoPlayer).setScaleType(TextureVideoView.ScaleType.CENTER_CROP)
    }

    private fun showLoading() {
        // The loading and retry panels are toggled together, so only one of them is visible at a
        // time.
        findViewById<LinearLayout>(R.id.llLoading).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.llRetry).visibility = View.GONE
    }

    private fun hideLoading() {
        findViewById<LinearLayout>(R.id.llLoading).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llRetry).visibility = View.VISIBLE
    }

    private fun openMain() {
        // Swaps the start screen for the main preview and starts the video now that its file
        // exists.
        findViewById<RelativeLayout>(R.id.rlStart).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.cvMain).visibility = View.VISIBLE
        playVideo()
    }

    override fun onClick(v: View) {
        when (v.id) {

            R.id.ivBack -> onBackPressed()
            R.id.btnRetry -> previewViewModel.addDownload(wallpaper)
            R.id.tvSetTheme -> {
                // Applying the theme needs all three permissions; otherwise the user is sent to
                // PermissionActivity and nothing is stored.
                if (Utils.checkPermission(this) && Utils.isHasAccessToNotification(this) && Utils.canDrawOverlays(this)) {
                    if (wallpCall?.id == wallpaper.id) {
                        return
                    }

                    // Persists the wallpaper as the call theme and updates the in-memory copy so a
                    // repeated tap returns early, then hands over to SuccessActivity and closes
                    // this screen.
                    appKeyStorage.wallpCall = wallpaper
                    wallpCall = wallpaper
                    findViewById<TextView>(R.id.tvSetTheme).setText(R.string.preview_current)
                    startActivity(SuccessActivity.makeIntent(this, 4, ""))
                    finish()
                } else {
                    startActivity(Intent(this, PermissionActivity::class.java))
                }
            }
        }
    }

}
