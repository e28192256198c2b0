/*
 * Hosts the main screen: a four-tab bar whose selection picks which WallpaperFragment fills the
 * container, plus buttons that open subscription and settings. onCreate injects dependencies,
 * starts the ad SDKs, the service and the alarms, restores the selected tab key and shows its
 * fragment. currentTag is the shared state that tab selection, fragment lookup, result forwarding
 * and saved state all read and write. Back press shows an exit dialog; its exit choice leads to
 * the goodbye screen either directly for subscribers or after the interstitial closes through
 * onAdClosed.
 */
package com.ixdalor.screencall.user_screens.navigation

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.applovin.sdk.AppLovinSdk
import com.google.android.material.tabs.TabLayout
import com.ixdalor.screencall.App
import com.ixdalor.screencall.R
import com.ixdalor.screencall.alarm.LaunchAlarmHelper
import com.ixdalor.screencall.app_repository.AppKeyStorage
import com.ixdalor.screencall.model.NavigationMenuItem
import com.ixdalor.screencall.user_screens.bye.ByeActivity
import com.ixdalor.screencall.user_screens.bye.ByeDialog
import com.ixdalor.screencall.user_screens.main_settings.MainSettingsActivity
import com.ixdalor.screencall.user_screens.parent.ParentActivity
import com.ixdalor.screencall.user_screens.rate_us.RateUsDialog
import com.ixdalor.screencall.user_screens.subscribe.SubscribeActivity
import com.ixdalor.screencall.user_screens.wallpaper.WallpaperFragment
import com.ixdalor.screencall.utils.AdHelper
import com.ixdalor.screencall.utils.Utils
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.common.logging.MoPubLog
import javax.inject.Inject

class NavigationActivity : ParentActivity(),
    RateUsDialog.OnDialogListener,
    ByeDialog.OnDialogListener,
    View.OnClickListener,
    AdHelper.InterCallback {

    /**
     * Holds one of the four FRAG_ keys, which also serves as the fragment manager tag and back
     * stack name, so it decides both which fragment is reused and which one receives activity
     * results.
     */
    private var currentTag = FRAG_3D
    @Inject
    lateinit var appKeyStorage: AppKeyStorage
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Interstitials are set up only in onBackPressed, and the helper is released in onDestroy.
     */
    private var adHelper = AdHelper(false)

    companion object {
        val TAG: String = NavigationActivity::class.java.simpleName
        const val EXTRA_CURRENT_TAG = "current_tag"
        // Order matters: initUI maps FRAG_3D, FRAG_LIVE, FRAG_4K and FRAG_CALL to tab positions 0
        // to 3, and onTabSelected uses the same mapping back.
        const val FRAG_3D = "3d"
        const val FRAG_LIVE = "live"
        const val FRAG_4K = "4K"
        const val FRAG_CALL = "call"
    }

    override fun onAdLoaded() {
        super.onAdLoaded()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as App).component.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_navigation)
        AppLovinSdk.initializeSdk(this)
        initMopub()
        // The subscription screen opens on top, but the rest of onCreate still runs underneath it.
        if (appKeyStorage.isNeedUpdatePremium) {
            startActivity(SubscribeActivity.makeIntent(this, true))
        }
        Utils.startService(this, appKeyStorage)
        // A first launch has no saved state and starts on FRAG_3D; after recreation the key saved
        // in onSaveInstanceState is used.
        currentTag = savedInstanceState?.getString(EXTRA_CURRENT_TAG, FRAG_3D) ?: FRAG_3D
        initUI()
        updateFragment()
        launchNotificationAlarm()
    }

    private fun initUI() {
        findViewById<ImageView>(R.id.ivDisabeleAd).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivSettings).setOnClickListener(this)
        // Tabs are added at positions 0, 1, 2… in enum order, which must line up with the position
        // cases in onTabSelected.
        for (i in 0 until NavigationMenuItem.values().size) {
            addTab(i, NavigationMenuItem.values()[i])
        }
        // Selects the restored tab before the listener is set, so it only marks the tab.
        findViewById<TabLayout>(R.id.tabs).getTabAt(listOf(FRAG_3D, FRAG_LIVE, FRAG_4K, FRAG_CALL).indexOf(currentTag))?.select()

        findViewById<TabLayout>(R.id.tabs).addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab) {}

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabSelected(tab: TabLayout.Tab) {
                // Positions outside 0 to 3 change nothing, and reselecting the current tab does
                // nothing.
                when (tab.position) {
                    0 -> {
                        currentTag = FRAG_3D
                        updateFragment()
                    }
                    1 -> {
                        currentTag = FRAG_LIVE
                        updateFragment()
                    }
                    2 -> {
                        currentTag = FRAG_4K
                        updateFragment()
                    }
                    3 -> {
                        currentTag = FRAG_CALL
                        updateFragment()
                    }
                }
            }
        })
    }

    private fun initMopub() {
        // The guard keeps a recreated activity from initializing MoPub a second time.
        if (!MoPub.isSdkInitialized()) {
            val sdkConfiguration =
                SdkConfiguration.Builder(getString(R.string.ad_inter_splash)).apply {
                    withLogLevel(MoPubLog.LogLevel.INFO)
                    withLegitimateInterestAllowed(false)
                }.build()
            MoPub.initializeSdk(this, sdkConfiguration, initSdkListener())
        }
    }

    private fun initSdkListener(): SdkInitializationListener {
        // Nothing to do once the SDK has finished initializing
        return SdkInitializationListener {

        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.ivDisabeleAd -> startActivity(SubscribeActivity.makeIntent(this, false))
            R.id.ivSettings -> startActivity(Intent(this, MainSettingsActivity::class.java))
        }
    }

    private fun addTab(position: Int, navigationMenuItem: NavigationMenuItem) {
        val inflater = layoutInflater

        // newTab is appended at the end, so position must equal the current tab count for
        // getTabAt(position) to address the tab just added; the !! throws if no tab exists there.
        findViewById<TabLayout>(R.id.tabs).addTab(findViewById<TabLayout>(R.id.tabs).newTab())
        findViewById<TabLayout>(R.id.tabs).getTabAt(position)!!.customView = inflater.inflate(
            R.layout.item_tab,
            null,
            false)
        findViewById<TabLayout>(R.id.tabs).getTabAt(position)!!.text = getString(navigationMenuItem.getTitleResId())
        findViewById<TabLayout>(R.id.tabs).getTabAt(position)!!.icon = ContextCompat.getDrawable(this, navigationMenuItem.getImageResId())
    }

    private fun launchNotificationAlarm() {
        LaunchAlarmHelper.launchRepeatingElapsedNotification(applicationContext)
        LaunchAlarmHelper.enableBootReceiver(applicationContext)
    }

    override fun onResume() {
        super.onResume()
        // Refreshed on every resume so that onExitClick decides with the current premium state.
        isHasSubscribe = appKeyStorage.isPremium
        showRateDialog()
        if (appKeyStorage.isPremium)
            // Nothing here makes the button visible again once premium is seen.
            findViewById<ImageView>(R.id.ivDisabeleAd).visibility = View.GONE
    }

    override fun onExitClick() {
        if (isHasSubscribe) {
            launchByActivity()
        } else {
            // Non-subscribers leave only when the interstitial reports closing, which calls
            // onAdClosed and then launchByActivity.
            adHelper.showLoadedInterAd()
        }
    }

    private fun launchByActivity() {
        startActivity(Intent(this, ByeActivity::class.java))
        finish()
    }

    override fun onAdClosed() {
        launchByActivity()
    }

    private fun showRateDialog() {
        // Only an exact count of 1 shows the dialog, and bumping it to 2 makes it appear once:
        // counts of 0, 2 or more skip it.
        if (appKeyStorage.countSetWallpaper == 1) {
            appKeyStorage.countSetWallpaper = 2
            RateUsDialog().show(supportFragmentManager, RateUsDialog.TAG)
        }
    }

    override fun onRateClick() {
        rateAppInGooglePlay(packageName)
    }

    private fun rateAppInGooglePlay(appPackageName: String) {
        // The market scheme targets an installed store app; when no activity handles it,
        // ActivityNotFoundException triggers the web URL fallback.
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$appPackageName")
                )
            )
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                )
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The fragment added in updateFragment carries currentTag as its tag, so the result
        // reaches the tab being shown.
        supportFragmentManager.findFragmentByTag(currentTag)?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(EXTRA_CURRENT_TAG, currentTag)
    }

    private fun updateFragment() {
        val fragment: Fragment
        // An existing fragment with this tag is reused. Otherwise the key picks the newInstance
        // argument, e.g. FRAG_4K gives 3, and any unmatched key falls back to 1.
        var fragmentTemp = supportFragmentManager.findFragmentByTag(currentTag)
        if (fragmentTemp == null) {
            Log.d(TAG, "$currentTag not found, creating a new one.")
            fragmentTemp = when (currentTag) {
                FRAG_LIVE -> WallpaperFragment.newInstance(2)
                FRAG_4K -> WallpaperFragment.newInstance(3)
                FRAG_CALL -> WallpaperFragment.newInstance(4)
                else -> WallpaperFragment.newInstance(1)
            }
            fragment = fragmentTemp
        } else {
            fragment = fragmentTemp
            Log.d(TAG, "$currentTag found.")
        }

        // Keeping each replaced fragment on the back stack leaves it registered with the manager,
        // which is what lets findFragmentByTag return it on a later tab switch.
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, fragment, currentTag)
            .addToBackStack(currentTag)
            .commit()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Lets the ad helper release its resources together with the activity.
        adHelper.destroy()
    }

    override fun onBackPressed() {
        // Premium users get no interstitial setup. Because super is never called, back never pops
        // the fragment back stack and always ends in the exit dialog.
        if (!appKeyStorage.isPremium)
            adHelper.initInterAds(
                this, this,
                R.string.ad_inter_exit,
                R.string.ad_inter_exit2,
                R.string.ad_inter_exit3
            )
        val dialog = ByeDialog()
        dialog.show(supportFragmentManager, ByeDialog.TAG)
    }
}
