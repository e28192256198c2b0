/*
 * Shows a preview of one wallpaper that arrives as a serialized argument, and walks the user
 * through installing it or unlocking it. onCreate injects dependencies and builds the view model,
 * and onActivityCreated starts the download and watches its LiveData. Each update goes to
 * updateUI, which shows progress or a retry panel until all files exist, and then openMain, which
 * adds a parallax view for type 1 or a video view for type 2. The Install button either hands off
 * to the system live wallpaper chooser (types 1 and 2) or opens SuccessActivity directly. The host
 * activity must implement OnFragmentInteractionListener.
 */
package com.ixdalor.screencall.user_screens.wallpaper_preview

import android.app.Activity
import android.app.WallpaperInfo
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.ixdalor.screencall.App
import com.ixdalor.screencall.R
import com.ixdalor.screencall.app_repository.AppKeyStorage
import com.ixdalor.screencall.model.Wallpaper
import com.ixdalor.screencall.model.Wallpaper3d
import com.ixdalor.screencall.model.WallpaperLive
import com.ixdalor.screencall.model.WallpaperWithUrl
import com.ixdalor.screencall.user_screens.success.SuccessActivity
import com.ixdalor.screencall.user_screens.view.TextureVideoView
import com.ixdalor.screencall.utils.AdHelper
import com.ixdalor.screencall.utils.Images
import com.ixdalor.screencall.utils.YaHelper
import com.ixdalor.screencall.wallpapers.wallpaper3d.Wallpaper3dService
import com.ixdalor.screencall.wallpapers.wallpaper_live.LiveWallpaperService
import com.mopub.nativeads.NativeAd

import kotlinx.android.synthetic.main.fragment_wallpaper_preview.*
import kotlinx.android.synthetic.main.layout_parallax2.*
import kotlinx.android.synthetic.main.layout_video.*

import java.io.File

import javax.inject.Inject

/**
 * Acts as the click listener for the retry, install, unlock and wallpaper-area views, and as the
 * receiver of native ad callbacks from adHelper.
 */
class WallpaperPreviewFragment : Fragment(), View.OnClickListener, AdHelper.NativeCallBack {
    private lateinit var previewViewModel: WallpaperPreviewViewModel
    private var listener: OnFragmentInteractionListener? = null
    private var isResume = false
    @Inject
    lateinit var appKeyStorage: AppKeyStorage
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    /**
     * Set only by openMain and only for types 1 and 2, so for any other type it stays false.
     */
    private var isInit = false
    lateinit var wallpaper: Wallpaper
    /**
     * Released in onDestroy.
     */
    private var adHelper = AdHelper(false)

    companion object {
        const val EXTRA_WALLPAPER = "wallpaper"
        val TAG: String = WallpaperPreviewFragment::class.java.simpleName
        // The wallpaper is stored as a Serializable under EXTRA_WALLPAPER and read back in
        // onCreate, so the fragment has to be created through this method.
        fun newInstance(wallpaper: Wallpaper): Fragment {
            val fragment = WallpaperPreviewFragment()
            val args = Bundle()
            args.putSerializable(EXTRA_WALLPAPER, wallpaper)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * onAttach casts the host context to this interface, so a host that does not implement it
     * fails when the fragment attaches.
     */
    interface OnFragmentInteractionListener {
        fun unlockClick(wallpaperId: Int, type: Int)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        (context!!.applicationContext as App).component.inject(this)
        super.onCreate(savedInstanceState)
        YaHelper.reportScreen("WallpaperPreview Screen")
        // Throws if the fragment was created without newInstance, because arguments is then null.
        wallpaper = arguments!!.getSerializable(EXTRA_WALLPAPER) as Wallpaper
        // The view model is scoped to this fragment and built with the injected factory.
        previewViewModel = ViewModelProviders.of(this, viewModelFactory).get(WallpaperPreviewViewModel::class.java)
        initYa()
    }

    private fun initYa() {
        // The numeric type picks the screen label. For example, type 1 reports "Preview3D Screen",
        // and type 0 or any other unmatched value reports "PreviewStatic Screen".
        val type = when(wallpaper.type) {
            1 -> "3D"
            2 -> "Live"
            else -> "Static"
        }
        YaHelper.reportScreen("Preview$type Screen")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_wallpaper_preview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvInstall.setOnClickListener(this)
        tvUnlock.setOnClickListener(this)
        btnRetry.setOnClickListener(this)
        rlWallpaper.setOnClickListener(this)
        initUI()
        // Premium users get no native ad request.
        if (!appKeyStorage.isPremium) {
            initNative()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observers are registered here with the fragment as owner. The view already exists by
        // this point, so updateUI can touch the synthetic views.
        initObservers()
    }

    private fun initObservers() {
        previewViewModel.downloadLiveData.observe(this, Observer {
            if (it != null) {
                updateUI()
            }
        })
        // Starts the download each time the activity is created, and the Retry button calls the
        // same method.
        previewViewModel.addDownload(wallpaper)
    }

    // Shows the wallpaper once all its files are downloaded, otherwise the progress or the retry view
    private fun updateUI() {
        // Type 3D counts as downloaded only when fileNames has three non-empty entries at indexes
        // 0 to 2. Any other type must cast to WallpaperWithUrl, or the cast throws.
        val isDownloaded = if (wallpaper.type == 1) {
            (wallpaper as Wallpaper3d).pictures.fileNames[0].isNotEmpty() && (wallpaper as Wallpaper3d).pictures.fileNames[1].isNotEmpty() && (wallpaper as Wallpaper3d).pictures.fileNames[2].isNotEmpty()
        } else {
            (wallpaper as WallpaperWithUrl).fileName.isNotEmpty()
        }
        if (isDownloaded) {
            openMain()
        } else {
            // A positive value shows the bar; for example, 40 sets the bar to 40. A negative value
            // switches to the retry panel, and 0 leaves the views unchanged.
            if (wallpaper.progress > 0) {
                showLoading()
                progressBar.progress = wallpaper.progress
             } else if (wallpaper.progress < 0 ) {
                hideLoading()
            }
        }
    }

    private fun initUI() {
        // An unlocked wallpaper shows Install instead of Unlock. onResume repeats this check, so
        // an unlock done by the host shows when the fragment resumes.
        if (appKeyStorage.isUnlocked(wallpaper.id)) unlock()
        Images.loadImage(ivPreview, wallpaper.thumbnail)
    }

    override fun onResume() {
        super.onResume()
        isResume = true
        // glwp stays null until openMain adds the parallax layout, so the safe call skips it
        // before that.
        glwp?.start()
        playVideo()
        if (appKeyStorage.isUnlocked(wallpaper.id)) unlock()
    }

    private fun playVideo() {
        // The video view exists only after openMain has added layout_video. This method is called
        // from both onResume and openMain, and the file is read from the app's internal files
        // directory.
        if (view!!.findViewById<TextureVideoView>(R.id.videoPlayer) != null && wallpaper.type == 2 && !TextUtils.isEmpty((wallpaper as WallpaperLive).fileName)) {
            val path = context!!.filesDir.absolutePath
            val file =  File(path, (wallpaper as WallpaperLive).fileName)
            videoPlayer.setDataSource(file.absolutePath)
            videoPlayer.play()
            videoPlayer.visibility = View.VISIBLE
        }
    }

    override fun onPause() {
        super.onPause()
        isResume = false
        glwp?.stop()
        // Null until the video layout is added, so both pause here and stop in onStop are safe
        // calls.
        videoPlayer?.pause()
    }

    override fun onStop() {
        super.onStop()
        videoPlayer?.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        adHelper.destroy()
    }

    override fun onNativeLoaded(nativeAd: NativeAd) {
        super.onNativeLoaded(nativeAd)
        // Fills rlAd with the loaded ad.
        AdHelper.populateUnifiedNativeAdView(rlAd, nativeAd)
    }

    private fun showLoading() {
        // The loading and retry panels are shown one at a time, never both.
        llLoading.visibility = View.VISIBLE
        llRetry.visibility = View.GONE
    }

    private fun hideLoading() {
        llLoading.visibility = View.GONE
        llRetry.visibility = View.VISIBLE
    }

    private fun unlock() {
        tvInstall.visibility = View.VISIBLE
        tvUnlock.visibility = View.GONE
    }

    private fun initNative() {
        when(wallpaper.type) {
            1 -> {
                adHelper.initNative(context!!, this, 3, R.string.ad_native_preview_3d,  R.string.ad_native_preview_3d2,  R.string.ad_native_preview_3d3)
            }
            2 -> {
                adHelper.initNative(context!!, this, 3, R.string.ad_native_preview_live, R.string.ad_native_preview_live2, R.string.ad_native_preview_live3)
            }
            else -> {
                adHelper.initNative(context!!, this,3, R.string.ad_native_preview_static, R.string.ad_native_preview_static2, R.string.ad_native_preview_static3)
            }
        }
    }

    private fun openMain() {
        // Replaces the start panel with the main scroll view on every call. Only the layout
        // inflation below is guarded.
        rlStart.visibility = View.GONE
        svMain.visibility = View.VISIBLE
        // isInit keeps the parallax or video layout from being added again when later download
        // updates call updateUI.
        if (wallpaper.type == 1 && !isInit) {
            // Inflated without a parent and then added to rlWallpaper, whose taps toggle the
            // button row.
            val p = layoutInflater.inflate(R.layout.layout_parallax2, null, false)
            rlWallpaper.addView(p)
            // Passes the three downloaded file names that updateUI checked.
            glwp.init((wallpaper as Wallpaper3d).pictures.fileNames)
            isInit = true
        } else if (wallpaper.type == 2 && !isInit) {
            val p = layoutInflater.inflate(R.layout.layout_video, null, false)
            rlWallpaper.addView(p)
            // The scale type is set before playVideo starts playback.
            videoPlayer.setScaleType(TextureVideoView.ScaleType.CENTER_CROP)
            playVideo()
            isInit = true
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnRetry -> {
                // Restarts the download, and the existing observer keeps driving updateUI.
                previewViewModel.addDownload(wallpaper)
            }
            R.id.tvInstall -> {
                if (wallpaper.type == 1) {
                    val wallpaperManager = WallpaperManager.getInstance(context)
                    val wallpaperInfo: WallpaperInfo? = wallpaperManager.wallpaperInfo
                    // The 3D file names are written to appKeyStorage before either branch below
                    // runs.
                    appKeyStorage.wallps3d = (wallpaper as Wallpaper3d).pictures.fileNames
                    // Ask the system to set the 3D service unless it is already the active live wallpaper
                    if (wallpaperInfo == null || wallpaperInfo.serviceName != Wallpaper3dService::class.java.name) {
                        val intent = Intent()
                        intent.action = WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER
                        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, ComponentName(context!!,
                                Wallpaper3dService::class.java))
                        // Request code 111 is matched in onActivityResult.
                        startActivityForResult(intent, 111)
                    } else {
                        // The 3D service is already the active wallpaper, so the flow skips the
                        // chooser and goes straight to success.
                        startActivity(SuccessActivity.makeIntent(activity!!, wallpaper.type, ""))
                        activity!!.finish()
                    }
                } else if (wallpaper.type == 2) {
                    // The live type always goes through the chooser, even if its service is
                    // already active.
                    appKeyStorage.liveWallp = (wallpaper as WallpaperLive).fileName
                    val intent = Intent()
                    intent.action = WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER
                    intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, ComponentName(context!!,
                            LiveWallpaperService::class.java))
                    // Request code 222 is matched in onActivityResult.
                    startActivityForResult(intent, 222)
                } else {
                    // For any other type, the downloaded file name is passed on to
                    // SuccessActivity. This fragment does not set the wallpaper itself here.
                    startActivity(SuccessActivity.makeIntent(activity!!, wallpaper.type, (wallpaper as WallpaperWithUrl).fileName))
                    activity!!.finish()
                }
            }
            // Unlocking is left to the host. The listener is non-null only between onAttach and
            // onDetach.
            R.id.tvUnlock -> listener!!.unlockClick(wallpaper.id, wallpaper.type)
            R.id.rlWallpaper -> {
                // Tapping the wallpaper area shows or hides the button row.
                llButtons.visibility = if (llButtons.visibility == View.GONE) View.VISIBLE else View.GONE
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The system's live wallpaper chooser (111 for 3D, 222 for live) has set the wallpaper.
        if ((requestCode == 111 || requestCode == 222) && resultCode == Activity.RESULT_OK) {
            // Any other result, such as the user backing out of the chooser, leaves the preview
            // open.
            startActivity(SuccessActivity.makeIntent(activity!!, wallpaper.type, ""))
            activity!!.finish()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host does not implement the interface.
        listener = context as OnFragmentInteractionListener
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so the fragment holds no reference to the activity after detaching.
        listener = null
    }
}
