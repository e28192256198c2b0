package com.ixdalor.screencall.user_screens.wallpaper_preview

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import com.ixdalor.screencall.App
import com.ixdalor.screencall.R
import com.ixdalor.screencall.app_repository.AppKeyStorage
import com.ixdalor.screencall.app_repository.AppRepository
import com.ixdalor.screencall.user_screens.parent.ParentActivity
import com.ixdalor.screencall.user_screens.reward_video.RewardVideoActivity

import javax.inject.Inject

/**
 * Pages through the list last stored in appRepository.wallpapers, one WallpaperPreviewFragment per
 * wallpaper, starting at the position it was opened with.
 */
class WallpaperPreviewActivity : ParentActivity(), WallpaperPreviewFragment.OnFragmentInteractionListener {

    companion object {
        val TAG: String = WallpaperPreviewActivity::class.java.simpleName
        const val EXTRA_POSITION = "position"
        const val RC_UNLOCK = 1

        fun makeIntent(activity: Activity, position: Int): Intent {
            val intent = Intent(activity, WallpaperPreviewActivity::class.java)
            intent.putExtra(EXTRA_POSITION, position)
            return intent
        }
    }

    @Inject lateinit var viewModelFactory: ViewModelProvider.Factory
    @Inject lateinit var appKeyStorage: AppKeyStorage
    @Inject lateinit var appRepository: AppRepository

    private var unlockId = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as App).component.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallpaper_preview)
        isHasSubscribe = appKeyStorage.isPremium

        // The list lives only in memory, so after the process was killed there is nothing to show.
        val wallpapers = appRepository.wallpapers
        if (wallpapers == null) {
            finish()
            return
        }
        val viewPager = findViewById<ViewPager>(R.id.viewPager)!!
        // Only the page in view is resumed, so only its video plays.
        viewPager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment = WallpaperPreviewFragment.newInstance(wallpapers[position])

            override fun getCount(): Int = wallpapers.size
        }
        viewPager.currentItem = intent.getIntExtra(EXTRA_POSITION, 0)
    }

    override fun unlockClick(wallpaperId: Int, type: Int) {
        unlockId = wallpaperId
        startActivityForResult(RewardVideoActivity.makeIntent(this, type), RC_UNLOCK)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The fragment finds the unlock in its onResume.
        if (requestCode == RC_UNLOCK && resultCode == Activity.RESULT_OK) appKeyStorage.setUnlock(unlockId)
    }
}
