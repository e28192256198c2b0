package com.ixdalor.screencall.user_screens.reopen

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ixdalor.screencall.App
import com.ixdalor.screencall.ApplicationObserver
import com.ixdalor.screencall.R
import com.ixdalor.screencall.app_repository.AppKeyStorage
import com.ixdalor.screencall.utils.AdHelper
import javax.inject.Inject

class ReopenActivity : AppCompatActivity(), AdHelper.InterCallback {

    @Inject
    lateinit var appKeyStorage: AppKeyStorage

    private var adHelper = AdHelper(true)

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as App).component.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reopen)

        if (!appKeyStorage.isPremium)
            adHelper.initInterAds(this, this, R.string.ad_inter_reopen, R.string.ad_inter_reopen2, R.string.ad_inter_reopen3)
        else {
            ApplicationObserver.IS_NEED_SHOW_INTERSITIAL = false
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        adHelper.isResume=true
        ApplicationObserver.IS_NEED_SHOW_INTERSITIAL = false

        if (!appKeyStorage.isPremium && adHelper.interStatusAndShowAd == AdHelper.INTER_NONE)
            finish()
    }

    override fun onPause() {
        super.onPause()
        adHelper.isResume=false
    }

    override fun onAdClosed() {
        super.onAdClosed()
        finish()
    }

    // Back navigation is disabled on this screen.
    override fun onBackPressed() {}

    override fun onDestroy() {
        super.onDestroy()
        adHelper.destroy()
    }
}
