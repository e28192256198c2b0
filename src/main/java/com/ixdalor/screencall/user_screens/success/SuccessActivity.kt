/*
 * Shows the closing screen after the user applies a screen of some type; makeIntent passes that
 * type and a file path as extras. onCreate reports the screen, counts the set-wallpaper event and
 * starts ads for users who are not premium. For type 3 it also hands the file to Images with a
 * SuccessActivityTarget, and that target calls back into onWallpaperSetFail. A stage value moves
 * from LOADING to CLEAR through updateUI, which polls the interstitial status on a Handler, and to
 * AD when the user closes or completes. Back presses read the same stage, and onDestroy clears
 * pending callbacks, ads and wallpaper work.
 */
package com.ixdalor.screencall.user_screens.success

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import androidx.appcompat.app.AppCompatActivity
import com.ixdalor.screencall.App
import com.ixdalor.screencall.R
import com.ixdalor.screencall.app_repository.AppKeyStorage
import com.ixdalor.screencall.utils.AdHelper
import com.ixdalor.screencall.utils.Images
import com.ixdalor.screencall.utils.YaHelper
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_success.*

class SuccessActivity : AppCompatActivity(), View.OnClickListener, AdHelper.NativeCallBack
        , Images.WallpaperSetCallback {

    companion object {

        const val EXTRA_TYPE = "type"
        const val EXTRA_FILE = "file"

        const val LOADING = 1
        const val CLEAR = 3
        const val AD = 4

        /**
         * Kept in the companion, so one value is shared by every instance; onCreate resets it to
         * LOADING for each new screen.
         */
        private var stage = LOADING

        fun makeIntent(activity: Activity, type: Int, file: String): Intent {
            val intent = Intent(activity, SuccessActivity::class.java)
            intent.putExtra(EXTRA_TYPE, type)
            intent.putExtra(EXTRA_FILE, file)
            return intent
        }
    }

    @Inject lateinit var appKeyStorage: AppKeyStorage

    private var adHelper = AdHelper(false)
    private val handler = Handler()
    private var type = LOADING
    private var file = ""
    // Cleared by the first retry in onWallpaperSetFail, so any later failure is dropped.
    var isFirst = true

    // Read by WallpaperChangeCallable as the context passed to Images.changeWallpaper.
    val context: SuccessActivity = this
    // Collects the wallpaper-change subscriptions made by SuccessActivityTarget; disposed in
    // onDestroy.
    val compositeDisposable = CompositeDisposable()
    private val target = SuccessActivityTarget(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as App).component.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_success)

        // Missing extras leave type at LOADING, which is 1, and file empty; a missing type
        // therefore reports as the 3D screen and skips the wallpaper load.
        if (intent.hasExtra(EXTRA_TYPE)) type = intent.getIntExtra(EXTRA_TYPE, LOADING)
        if (intent.hasExtra(EXTRA_FILE)) file = intent.getStringExtra(EXTRA_FILE)!!

        initYa()
        // Needed because stage can still hold a value left by an earlier instance.
        stage = LOADING
        appKeyStorage.countSetWallpaper += 1
        if (!appKeyStorage.isPremium) initAd()
        initUI()
        handler.postDelayed({ updateUI() }, 1500)
    }

    private fun initYa() {
        // Example: type 2 gives "Live Screen", reported as "FinishLive Screen"; any unknown type
        // falls back to Static.
        var screen_name = when (type) {
            1 -> "3D"
            2 -> "Live"
            3 -> "Static"
            4 -> "Call"
            else -> "Static"
        }
        screen_name += " Screen"
        YaHelper.reportScreen("Finish$screen_name")
    }

    private fun initUI() {
        ivClose.setOnClickListener(this)
        ivClose2.setOnClickListener(this)
        btnComplete.setOnClickListener(this)

        when (type) {
            // Types 1 to 3 get the wallpaper texts; 4 and any other value get the call-screen
            // texts.
            3, 1, 2 -> {
                tvDesc1.text = getString(R.string.success_congrat_desc) + " " + getString(R.string.sucess_wallpaper)
                tvDesc2.setText(R.string.success_wallpaper_desc)

                // Storing the target as a view tag keeps a strong reference for the view's
                // lifetime, since Picasso holds targets only weakly and could let it be collected
                // mid-load.
                rlRoot.tag = target
                // Only static wallpapers are applied from here
                if (file.isNotEmpty() && type == 3) {
                    Images.loadImageAndSetAsWallpaper(this, file, target)
                }
            }
            else -> {
                tvDesc1.text = getString(R.string.success_congrat_desc) + " " + getString(R.string.success_live_wallpaper)
                tvDesc2.setText(R.string.success_call_desc)
            }
        }
    }

    override fun onWallpaperSetFail() {
        // Retry setting the static wallpaper once
        if (type == 3 && file.isNotEmpty() && isFirst) {
            isFirst = false
            Images.loadImageAndSetAsWallpaper(this, file, target)
        }
    }

    private fun initAd() {
        // Each type picks its own three native and three interstitial unit ids; unknown types use
        // the static set.
        when (type) {
            1 -> {
                adHelper.initNative(this, this, 2, R.string.ad_native_finish_3d, R.string.ad_native_finish_3d2, R.string.ad_native_finish_3d3)
                adHelper.initInterAds(this, null, R.string.ad_inter_finish_3d, R.string.ad_inter_finish_3d_2, R.string.ad_inter_finish_3d_3)
            }
            2 -> {
                adHelper.initNative(this, this, 2, R.string.ad_native_finish_live, R.string.ad_native_finish_live2, R.string.ad_native_finish_live3)
                adHelper.initInterAds(this, null, R.string.ad_inter_finish_live, R.string.ad_inter_finish_live2, R.string.ad_inter_finish_live3)
            }
            4 -> {
                adHelper.initNative(this, this, 2, R.string.ad_native_finish_call, R.string.ad_native_finish_call2, R.string.ad_native_finish_call3)
                adHelper.initInterAds(this, null, R.string.ad_inter_finish_call, R.string.ad_inter_finish_call2, R.string.ad_inter_finish_call3)
            }
            else -> {
                adHelper.initNative(this, this, 2, R.string.ad_native_finish_static, R.string.ad_native_finish_static2, R.string.ad_native_finish_static3)
                adHelper.initInterAds(this, null, R.string.ad_inter_finish_static, R.string.ad_inter_finish_static2, R.string.ad_inter_finish_static3)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        adHelper.setResume(true)
    }

    override fun onPause() {
        super.onPause()
        adHelper.setResume(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        adHelper.destroy()
        // Drops pending updateUI and showNextAfterLoading posts so they cannot touch views after
        // destroy.
        handler.removeCallbacksAndMessages(null)
        compositeDisposable.dispose()
    }

    override fun onClick(v: View?) {
        // Assumes a non-null view; only the three views registered in initUI reach this listener.
        when (v!!.id) {

            R.id.btnComplete, R.id.ivClose -> {
                // Switches to AD and shows the ad layout at once, without the slide animation.
                stage = AD
                showAdsLayout(false)
            }

            R.id.ivClose2 -> {
                onBackPressed()
            }
        }
    }

    override fun onBackPressed() {
        // Example: in CLEAR, back acts as a tap on ivClose and moves to AD; in AD it finishes the
        // activity.
        when (stage) {
            LOADING -> {
                // Back is ignored while loading
            }

            CLEAR -> {
                ivClose.performClick()
            }

            else -> {
                finish()
            }
        }
    }

    // This runs 1500 ms after onCreate and again every 1500 ms while the interstitial is loading.
    private fun updateUI() {
        when (stage) {
            LOADING -> {
                // Premium users skip the interstitial wait and see the finish layout on the first
                // check.
                if (appKeyStorage.isPremium) {
                    stage = CLEAR
                    showFinishLayout()
                } else {
                    when {
                        // Only INTER_LOADING keeps polling; any other value moves to CLEAR after 500
                        // ms.
                        adHelper.interStatusAndShowAd == AdHelper.INTER_LOADED -> showNextAfterLoading()
                        adHelper.interStatusAndShowAd == AdHelper.INTER_LOADING -> handler.postDelayed({ updateUI() }, 1500)
                        else -> showNextAfterLoading()
                    }
                }
            }

            CLEAR -> {
                showFinishLayout()
            }

            // Reached when a pending update runs after the user has already moved to AD; the ad
            // layout is shown again, this time animated.
            AD -> {
                showAdsLayout(true)
            }
        }
    }

    private fun showNextAfterLoading() {
        // Even a loaded interstitial keeps the progress view up for another 500 ms before CLEAR
        // shows the finish layout.
        handler.postDelayed({
            stage = CLEAR
            updateUI()
        }, 500)
    }

    private fun showFinishLayout() {
        rlProgress.visibility = View.GONE
        rlFinish.visibility = View.VISIBLE
        rlClear.visibility = View.VISIBLE
    }

    private fun showAdsLayout(isAnimate: Boolean) {
        val nativeAd = adHelper.loadedNativeAd
        // Without a loaded native ad, rlAd keeps its layout visibility and only rlClear is swapped
        // for slAd.
        if (nativeAd != null) {
            AdHelper.populateUnifiedNativeAdView(rlAd, nativeAd)
            YaHelper.reportAd(YaHelper.NATIVE)
            rlAd.visibility = View.VISIBLE
        }
        rlClear.visibility = View.GONE
        slAd.visibility = View.VISIBLE
        if (isAnimate) startAnimation()
    }

    private fun startAnimation() {
        // Slides rlFinish up from one full height of its own below its place into position over
        // one second.
        val anim = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f).apply {
            duration = 1000
        }
        rlFinish.startAnimation(anim)
    }

}
