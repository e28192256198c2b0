package com.ixdalor.screencall.user_screens.reward_video

import android.content.Intent
import android.os.Bundle
import android.app.Activity
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.ixdalor.screencall.R
import com.ixdalor.screencall.utils.AdHelper
import com.ixdalor.screencall.utils.YaHelper
import com.mopub.common.MoPub

class RewardVideoActivity : AppCompatActivity(),
    AdHelper.RewardCallback {
    private var type = 1
    private var adHelper = AdHelper(false)

    override fun onAdLoaded() {
        hideLoading()
        YaHelper.reportAd("Rewarded Ad Opened")
    }

    override fun onAdFaild() {
        Toast.makeText(this@RewardVideoActivity, R.string.reward_video_error, Toast.LENGTH_LONG)
            .show()
        hideLoading()
    }

    override fun onRewarded() {
        Toast.makeText(this@RewardVideoActivity, R.string.reward_video_reward, Toast.LENGTH_LONG)
            .show()
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_watch_video)

        MoPub.onCreate(this)

        findViewById<View>(R.id.btnShow).setOnClickListener(onClickListener)
        findViewById<View>(R.id.ivClose).setOnClickListener(onClickListener)

        type = intent.getIntExtra(EXTRA_TYPE, 1)

        YaHelper.reportScreen("WatchVideo Screen")
    }

    private val onClickListener = View.OnClickListener { view ->
        if (view.id == R.id.btnShow) {
            when (type) {
                1 -> adHelper.initRewardAds(this@RewardVideoActivity, this@RewardVideoActivity, R.string.ad_reward_3d, R.string.ad_reward_3d2, R.string.ad_reward_3d3)
                2 -> adHelper.initRewardAds(this@RewardVideoActivity, this@RewardVideoActivity, R.string.ad_reward_live, R.string.ad_reward_live2, R.string.ad_reward_live3)
                else -> adHelper.initRewardAds(this@RewardVideoActivity, this@RewardVideoActivity, R.string.ad_reward_static, R.string.ad_reward_static2, R.string.ad_reward_static3)
            }
            showLoading()
        } else
            finish()
    }

    private fun showLoading() {
        findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
        findViewById<View>(R.id.btnShow).visibility = View.GONE
    }

    private fun hideLoading() {
        findViewById<View>(R.id.progressBar).visibility = View.GONE
        findViewById<View>(R.id.btnShow).visibility = View.VISIBLE
    }

    override fun onResume() {
        super.onResume()
        adHelper.isResume=true
        MoPub.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        adHelper.isResume=false
        MoPub.onPause(this)
    }

    override fun onStop() {
        super.onStop()
        MoPub.onStop(this)
    }

    override fun onStart() {
        super.onStart()
        MoPub.onStart(this)
    }

    override fun onRestart() {
        super.onRestart()
        MoPub.onRestart(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        adHelper.destroy()
        MoPub.onDestroy(this)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        MoPub.onBackPressed(this)
    }

    companion object {
        val TAG: String = RewardVideoActivity::class.java.simpleName
        const val EXTRA_TYPE = "type"

        fun makeIntent(activity: Activity, type: Int): Intent {
            return Intent(activity, RewardVideoActivity::class.java).putExtra(EXTRA_TYPE, type)
        }
    }
}
