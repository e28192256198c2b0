/*
 * Settings screen with a premium row, a rate row, a privacy row and a switch that turns the
 * wallpaper call setting on or off. The activity handles every click itself and also receives
 * native ad callbacks from AdHelper. A native ad is requested only for non-premium users and fills
 * rlAd once it loads. The helper is released in onDestroy. Premium status is read again on each
 * resume, so the premium row hides as soon as the user has a subscription.
 */
package com.ixdalor.screencall.user_screens.main_settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import com.ixdalor.screencall.App
import com.ixdalor.screencall.R
import com.ixdalor.screencall.app_repository.AppKeyStorage
import com.ixdalor.screencall.user_screens.main_privacy.MainPrivacyActivity
import com.ixdalor.screencall.user_screens.parent.ParentActivity
import com.ixdalor.screencall.user_screens.subscribe.SubscribeActivity
import com.ixdalor.screencall.utils.AdHelper
import com.ixdalor.screencall.utils.YaHelper
import com.mopub.nativeads.NativeAd
import javax.inject.Inject

class MainSettingsActivity : ParentActivity(), View.OnClickListener, AdHelper.NativeCallBack {

    @Inject
    lateinit var appKeyStorage: AppKeyStorage

    /**
     * Created along with the activity and released in onDestroy.
     */
    private val adHelper: AdHelper = AdHelper(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as App).component.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_settings)
        isHasSubscribe = appKeyStorage.isPremium
        YaHelper.reportScreen("Settings Screen")
        initViews()
        // Relies on isHasSubscribe having been set just above, so premium users never trigger an
        // ad request.
        if (!isHasSubscribe) {
            adHelper.initNative(this, this, 1, R.string.ad_native_settings)
        }
    }

    private fun initViews() {
        findViewById<TextView>(R.id.tvTitle).setText(R.string.main_settings)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llPremium).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llRate).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llPrivacy).setOnClickListener(this)
        findViewById<Switch>(R.id.sw).setOnClickListener(this)
        // Setting isChecked from code does not fire the click listener, so seeding the switch here
        // does not write back to storage.
        findViewById<Switch>(R.id.sw).isChecked = appKeyStorage.isWallpaperCallEnabled
    }

    override fun onNativeLoaded(nativeAd: NativeAd) {
        // AdHelper calls this once the native ad is loaded, and the ad is drawn into the rlAd
        // container.
        AdHelper.populateUnifiedNativeAdView(findViewById<RelativeLayout>(R.id.rlAd), nativeAd)
    }

    override fun onDestroy() {
        super.onDestroy()
        adHelper.destroy()
    }

    override fun onResume() {
        super.onResume()
        // The premium row is only ever hidden here, never shown again, so once a subscription is
        // seen the row stays gone for this activity.
        isHasSubscribe = appKeyStorage.isPremium
        if (isHasSubscribe) {
            findViewById<LinearLayout>(R.id.llPremium).setVisibility(View.GONE)
        }
    }

    override fun onClick(v: View) {
        when (v.getId()) {
            R.id.sw -> {
                // A Switch's click listener runs after the toggle, so isChecked already holds the
                // new value, and that value is saved as it stands.
                appKeyStorage.isWallpaperCallEnabled = findViewById<Switch>(R.id.sw).isChecked()
            }
            // Falls back to the web store page when no market app is installed
            R.id.llRate -> try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()))
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()))
                startActivity(intent)
            }
            R.id.ivBack -> onBackPressed()
            R.id.llPremium -> startActivity(SubscribeActivity.makeIntent(this, false))
            R.id.llPrivacy -> startActivity(Intent(this, MainPrivacyActivity::class.java))
        }
    }

    companion object
}
