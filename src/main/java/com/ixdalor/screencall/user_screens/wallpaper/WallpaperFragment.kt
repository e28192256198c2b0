/*
 * Shows the wallpapers of one type, fed by WallpaperViewModel, and opens a preview screen when an
 * item is tapped. The type comes from the arguments bundle built by newInstance and is read in
 * onCreate. The view model's list and status LiveData then set the list contents and whether the
 * list, the progress bar or the retry block is visible. Unless the user is premium, a MoPub
 * adapter wraps the list adapter to insert native ads, and it is destroyed with the fragment.
 */
package com.ixdalor.screencall.user_screens.wallpaper

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.ixdalor.screencall.App
import com.ixdalor.screencall.R
import com.ixdalor.screencall.app_repository.AppKeyStorage
import com.ixdalor.screencall.app_repository.AppRepository
import com.ixdalor.screencall.model.Wallpaper
import com.ixdalor.screencall.model.WallpaperCall
import com.ixdalor.screencall.user_screens.wallpaper_preview.WallpaperCallPreviewActivity
import com.ixdalor.screencall.user_screens.wallpaper_preview.WallpaperPreviewActivity
import com.ixdalor.screencall.utils.AdHelper
import com.ixdalor.screencall.utils.YaHelper
import com.mopub.nativeads.MoPubRecyclerAdapter

import kotlinx.android.synthetic.main.fragment_wallpaper.*

import javax.inject.Inject

class WallpaperFragment : Fragment(), View.OnClickListener, WallpaperAdapter.OnItemClick,
        AdHelper.InterCallback {

    @Inject
    lateinit var appKeyStorage: AppKeyStorage
    @Inject
    lateinit var appRepository: AppRepository
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    private lateinit var viewModel: WallpaperViewModel
    private lateinit var wallpaperAdapter: WallpaperAdapter
    private var moPubAdAdapter: MoPubRecyclerAdapter? = null
    /**
     * Copy of the last list the view model delivered; onItemClick hands it to AppRepository.
     */
    private val rvItems = ArrayList<Wallpaper>()
    /**
     * Wallpaper category passed to the view model; onCreate replaces the default 1 with the value
     * from the arguments.
     */
    private var type = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        (context!!.applicationContext as App).component.inject(this)
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this, viewModelFactory)
                .get(WallpaperViewModel::class.java)
        wallpaperAdapter = WallpaperAdapter(appKeyStorage, this)
        // Throws if the fragment was created without arguments, so instances must come from
        // newInstance.
        type = arguments!!.getInt(EXTRA_TYPE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_wallpaper, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rvWallpapers.layoutManager = LinearLayoutManager(context!!)
        // Plain adapter first; initAd may replace it with the ad-wrapping adapter.
        rvWallpapers.adapter = wallpaperAdapter
        btnRetry.setOnClickListener(this)
        initObservers()
        initAd()
    }

    private fun initObservers() {
        // The view model creates this LiveData and starts the first load only once, so after a
        // configuration change the cached list is delivered again without reloading.
        val wallpapersLiveData = viewModel.getWallpapersLiveData(type)
        wallpapersLiveData.observe(this, Observer<List<Wallpaper>> {
            // Each emission is the full list, so the copy is replaced, not appended to.
            rvItems.clear()
            rvItems.addAll(it)
            wallpaperAdapter.changeDataSet(it)
        })
        // Switch between the list, the progress bar and the retry block by loading status
        viewModel.statusLiveData.observe(this, Observer<Int> {
            Log.d(TAG, "$it")
            // Any value other than the three constants leaves the current visibility unchanged.
            when (it) {
                WallpaperViewModel.LOADING -> {
                    rvWallpapers.visibility = View.GONE
                    pbLoading.visibility = View.VISIBLE
                    llRetry.visibility = View.GONE
                }
                WallpaperViewModel.ERROR -> {
                    rvWallpapers.visibility = View.GONE
                    pbLoading.visibility = View.GONE
                    llRetry.visibility = View.VISIBLE
                }
                WallpaperViewModel.LOADED -> {
                    rvWallpapers.visibility = View.VISIBLE
                    pbLoading.visibility = View.GONE
                    llRetry.visibility = View.GONE
                }
            }
        })
    }

    private fun initAd() {
        if (appKeyStorage.isPremium) {
            rvWallpapers.adapter = wallpaperAdapter
        } else {
            // Non-premium users get wallpaperAdapter wrapped by MoPubRecyclerAdapter, which mixes
            // native ads into the list; one renderer is registered per ad layout so each ad format
            // can be drawn.
            moPubAdAdapter = MoPubRecyclerAdapter(activity!!, wallpaperAdapter)
            val staticRenderer = AdHelper.getStaticRender(R.layout.layout_ad_feed, false)
            val admobRenderer = AdHelper.getAdmobRender(R.layout.layout_ad_feed_admob, false)
            val facebookRenderer = AdHelper.getFacebookRender(R.layout.layout_ad_feed_facebook, false)

            moPubAdAdapter!!.registerAdRenderer(staticRenderer)
            moPubAdAdapter!!.registerAdRenderer(admobRenderer)
            moPubAdAdapter!!.registerAdRenderer(facebookRenderer)
            moPubAdAdapter!!.setContentChangeStrategy(MoPubRecyclerAdapter.ContentChangeStrategy.INSERT_AT_END)
            rvWallpapers.adapter = moPubAdAdapter
            // The ad unit id comes from a string resource.
            moPubAdAdapter!!.loadAds(getString(R.string.ad_native_feed))
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Reloads the same type; the status observer shows the progress bar again while it
            // runs.
            R.id.btnRetry -> viewModel.load(type)
        }
    }

    override fun onResume() {
        super.onResume()
        YaHelper.reportScreen("Wallpaper Screen")
    }

    override fun onItemClick(wallpaper: Wallpaper) {
        // The preview screens read the whole list from the repository, which is why rvItems is
        // kept in step with the adapter.
        appRepository.wallpapers = rvItems
        // Type 4 items are call wallpapers with their own preview screen
        if (wallpaper.type == 4) {
            // The cast assumes every type 4 item is a WallpaperCall; any other class here throws
            // ClassCastException.
            startActivityForResult(WallpaperCallPreviewActivity.makeIntent(activity!!,
                    wallpaper as WallpaperCall), RC_WALLPAPER)
        } else {
            // Other wallpapers are identified only by their position field within the list just
            // stored in the repository.
            startActivityForResult(WallpaperPreviewActivity.makeIntent(activity!!,
                    wallpaper.position), RC_WALLPAPER)
        }
    }

    override fun onDestroy() {
        // Null for premium users, who never get the ad wrapper, so nothing is destroyed then.
        moPubAdAdapter?.destroy()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_TYPE = "type"
        const val RC_WALLPAPER = 2

        /**
         * Stores type under EXTRA_TYPE so onCreate can read it back.
         */
        fun newInstance(type: Int): Fragment {
            val fragment = WallpaperFragment()
            val arguments = Bundle()
            arguments.putInt(EXTRA_TYPE, type)
            fragment.arguments = arguments
            return fragment
        }

        val TAG: String = WallpaperFragment::class.java.simpleName
    }
}
