/*
 * Retrofit endpoints that fetch each wallpaper category's JSON list, each returned as an RxJava
 * Single that emits the parsed list once or fails.
 */
package com.ixdalor.screencall.api

import com.ixdalor.screencall.model.Wallpaper3d
import com.ixdalor.screencall.model.WallpaperCall
import com.ixdalor.screencall.model.WallpaperLive
import com.ixdalor.screencall.model.WallpaperStatic
import io.reactivex.Single
import retrofit2.http.GET

interface WallpapersService {

    /**
     * The paths are relative, so they resolve against the Retrofit base URL.
     */
    @GET("images/img.json")
    fun getWallpapersStatic(): Single<List<WallpaperStatic>>

    @GET("images/live.json")
    fun getWallpapersLive(): Single<List<WallpaperLive>>

    @GET("images/call.json")
    fun getWallpapersCall(): Single<List<WallpaperCall>>

    @GET("images/3d.json")
    fun getWallpapers3d(): Single<List<Wallpaper3d>>
}
