/*
 * Contract for persisted app settings: premium status and when it needs refreshing, user id,
 * chosen wallpapers, the call-screen toggle, a counter and per-wallpaper unlock state, plus the
 * storage keys the implementation uses.
 */
package com.ixdalor.screencall.app_repository

import com.ixdalor.screencall.model.WallpaperCall

interface AppKeyStorage {

    var countSetWallpaper: Int

    var isPremium: Boolean

    val isNeedUpdatePremium: Boolean

    var userId: String

    var wallps3d: Array<String>

    var liveWallp: String

    var wallpCall: WallpaperCall?

    var isWallpaperCallEnabled: Boolean

    /**
     * Unlock state is keyed by the wallpaper's numeric id, which setUnlock records for later
     * isUnlocked checks.
     */
    fun isUnlocked(id: Int): Boolean

    fun setUnlock(id: Int)

    val unlockedWallpapers: Set<String>


    companion object{
        const val KEY_USER_ID = "user_id"
        const val KEY_IS_SUBSCRIBE = "is_subscribe"
        const val KEY_PREMIUM_UPDATE = "premium_update"
        const val KEY_3D_WALLPS = "3d_wallps"
        const val KEY_LIVE_WALLP = "live_wallp"
        const val KEY_CALL_WALLP = "call_wallp"
        const val KEY_WALLPAPER_UNLOCKED_SET = "wallpaper_unlocked_set"

        const val KEY_COUNT_SET = "count_set"
        const val KEY_CALLER = "caller"


    }
}
