package com.ixdalor.screencall.user_screens.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import com.ixdalor.screencall.App
import com.ixdalor.screencall.ApplicationObserver
import com.ixdalor.screencall.R
import com.ixdalor.screencall.app_repository.AppKeyStorage
import com.ixdalor.screencall.user_screens.navigation.NavigationActivity
import com.ixdalor.screencall.user_screens.subscribe.SubscribeActivity
import com.ixdalor.screencall.utils.AdHelper
import com.ixdalor.screencall.utils.YaHelper
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.common.logging.MoPubLog
import com.mopub.nativeads.NativeAd
import javax.inject.Inject

class SplashActivity : AppCompatActivity(), AdHelper.InterCallback,
    AdHelper.NativeCallBack {

    @Inject
    lateinit var appKeyStorage: AppKeyStorage

    private var isInterLoaded: Boolean = false
    private var isNativeLoaded: Boolean = false
    private var isResume: Boolean = false
    private var canLaunchNext = true
    private var isNeedLaunchNext: Boolean = false

    private var adHelper = AdHelper(false)
    private var nativeAd: NativeAd? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as App).component.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        YaHelper.reportScreen("Splash Screen")

        findViewById<AppCompatImageView>(R.id.close).setOnClickListener {
            adHelper.showLoadedInterAd()
        }
        ApplicationObserver.IS_NEED_SHOW_INTERSITIAL = false
        initMopub()
    }

    private fun initMopub() {
        val builder = SdkConfiguration.Builder(getString(R.string.ad_inter_splash))
        builder.withLogLevel(MoPubLog.LogLevel.INFO)
        builder.withLegitimateInterestAllowed(false)
        MoPub.initializeSdk(this, builder.build(), initSdkListener())
    }

    private fun initSdkListener(): SdkInitializationListener {
        return SdkInitializationListener {
            if (appKeyStorage.isPremium)
                Handler().postDelayed({ launchActivity () }, Companion.TIMER_INTERVAl * 2)
            else
                initAds()
        }
    }

    override fun onResume() {
        super.onResume()
        adHelper.isResume = true
        isResume = true
        if (isNeedLaunchNext) {
            isNeedLaunchNext = false
            launchActivity()
        }
    }

    override fun onPause() {
        super.onPause()
        isResume = false
        adHelper.isResume = false
    }

    private fun initAds() {
        adHelper.initInterAds(
            this,
            this,
            R.string.ad_inter_splash,
            R.string.ad_inter_splash2,
            R.string.ad_inter_splash3
        )
        adHelper.initNative(
            this,
            this,
            101,
            R.string.ad_native_splash,
            R.string.ad_native_splash2,
            R.string.ad_native_splash3
        )
    }

    override fun onNativeLoaded(nativeAd: NativeAd) {
        this.nativeAd = nativeAd
        isNativeLoaded = true
        check()
    }

    override fun onNativeFailed() {
        isNativeLoaded = true
        check()
    }

    public override fun onDestroy() {
        super.onDestroy()
        adHelper.destroy()
    }

    override fun onAdLoaded() {
        super.onAdLoaded()
        isInterLoaded = true
        check()
    }

    override fun onAdClosed() {
        super.onAdClosed()
        startActivity(Intent(this@SplashActivity, NavigationActivity::class.java))
        finish()
    }

    private fun check() {
        if (isInterLoaded && isNativeLoaded)
            launchActivity()
    }

    private fun launchActivity() {
        ApplicationObserver.IS_NEED_SHOW_INTERSITIAL = false
        if (canLaunchNext && ApplicationObserver.APP_IS_IN_FOREGROUND)
            if (appKeyStorage.isPremium) {
                canLaunchNext=false
                startActivity(Intent(this@SplashActivity, NavigationActivity::class.java))
                finish()
            } else
                startActivityForResult(SubscribeActivity.makeIntent(this, false), RC_SUB)
        else
            isNeedLaunchNext = true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (nativeAd == null || appKeyStorage.isPremium){
            startActivity(Intent(this, NavigationActivity::class.java))
            finish()
        }else{
            AdHelper.populateUnifiedNativeAdView(findViewById<ViewGroup>(R.id.relativeAd), nativeAd!!)
            findViewById<View>(R.id.slAd).visibility = View.VISIBLE
        }
    }

    companion object {
        const val TIMER_TIME: Long = 6000
        const val RC_SUB: Int = 111
        const val TIMER_INTERVAl: Long = 1000
    }
}
