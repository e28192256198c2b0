/*
 * Shows the privacy policy page bundled with the app in a WebView, under a title bar whose back
 * arrow closes the screen. onCreate injects dependencies, builds the layout, records premium
 * status, reports the screen view and then wires the views.
 */
package com.ixdalor.screencall.user_screens.main_privacy

import android.os.Bundle
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.ixdalor.screencall.App
import com.ixdalor.screencall.R
import com.ixdalor.screencall.app_repository.AppKeyStorage
import com.ixdalor.screencall.user_screens.parent.ParentActivity
import com.ixdalor.screencall.utils.YaHelper
import javax.inject.Inject

class MainPrivacyActivity : ParentActivity() {

    @Inject
    lateinit var appKeyStorage: AppKeyStorage

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as App).component.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy)
        // Read only after injection, since touching the lateinit appKeyStorage earlier would
        // throw.
        isHasSubscribe = appKeyStorage.isPremium
        YaHelper.reportScreen("Privacy Screen")
        initViews()
    }

    private fun initViews() {
        findViewById<TextView>(R.id.tvTitle).setText(R.string.privacy_policy)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        val webSettings = findViewById<WebView>(R.id.webView).settings
        webSettings.loadWithOverviewMode = true
        findViewById<WebView>(R.id.webView).loadUrl("file:///android_asset/privacy.htm")
    }
}
