/*
 * Contract for the data layer: loading wallpapers by numeric type, holding the current list and
 * call-screen state, and queuing or cancelling downloads with progress reported through
 * DownloadCallback.
 */
package com.ixdalor.screencall.app_repository

import com.ixdalor.screencall.model.UserContact
import com.ixdalor.screencall.model.Wallpaper
import com.ixdalor.screencall.model.Wallpaper3d
import com.ixdalor.screencall.model.WallpaperCall
import com.ixdalor.screencall.user_screens.wallpaper_preview.DownloadCallback
import io.reactivex.Single
import java.io.IOException

interface AppRepository {

    fun getWallpapers(type: Int): Single<List<Wallpaper>>

    var wallpapers: List<Wallpaper>?

    var callUserContact: UserContact?

    @Throws(IOException::class)
    fun initWallpaperCall(number : String)

    var wallpaperCall: WallpaperCall?

    fun addDownloadWallpaper(wallpaper: Wallpaper, downloadCallback : DownloadCallback)

    /**
     * Wallpaper3d downloads use this separate entry point rather than addDownloadWallpaper.
     */
    fun addDownload3d(wallpaper3d: Wallpaper3d, downloadCallback: DownloadCallback)

    fun stopDownload(wallpaper: Wallpaper)
}
