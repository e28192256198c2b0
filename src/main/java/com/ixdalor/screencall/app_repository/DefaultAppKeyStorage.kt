/*
 * Implements the settings store across two preference files: premium status and its timestamp go
 * to SecureSharedPreferences, and everything else goes to the default SharedPreferences. The 3D
 * list is joined with '#', and the call wallpaper is stored as Gson JSON. Premium status is also
 * cached in a field for isUnlocked, and unlocked ids are mirrored in an in-memory set that
 * setUnlock writes back whole.
 */
package com.ixdalor.screencall.app_repository

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.github.rtoshiro.secure.SecureSharedPreferences
import com.google.gson.Gson
import com.ixdalor.screencall.model.WallpaperCall

class DefaultAppKeyStorage(val context: Context) : AppKeyStorage {

    val sp: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    var secureSp : SecureSharedPreferences = SecureSharedPreferences(context)
    var gson = Gson()

    /**
     * This is read once at construction, which works because secureSp is initialized above.
     * Afterwards it changes only through the isPremium setter, so isUnlocked never rereads
     * storage.
     */
    var isSubscribeLocal = isPremium


    override var isPremium: Boolean
        get() = secureSp.getBoolean(AppKeyStorage.KEY_IS_SUBSCRIBE, false)
        set(b) {
            isSubscribeLocal = b
            // Each premium write also stamps the current time, which isNeedUpdatePremium compares
            // against.
            secureSp.edit().putBoolean(AppKeyStorage.KEY_IS_SUBSCRIBE, b).putLong(AppKeyStorage.KEY_PREMIUM_UPDATE, System.currentTimeMillis()).apply()
        }


    override var userId: String
        get() = sp.getString(AppKeyStorage.KEY_USER_ID, "")!!
        set(id) {
            sp.edit().putString(AppKeyStorage.KEY_USER_ID, id).apply()
        }


    override var wallps3d: Array<String>
        get() {
            // The default "##" splits into three empty strings, and a stored "a#b#c" yields [a, b,
            // c]. Entries must not contain '#', or they come back split apart.
            val string = sp.getString(AppKeyStorage.KEY_3D_WALLPS, "##")!!
            val split = string.split("#")
            return Array(split.size){split[it]}
        }
        set(wallpsSet) {
            val str = StringBuilder("")
            for(i in wallpsSet.indices){
                str.append(wallpsSet[i])
                if(i != wallpsSet.size - 1)
                    str.append("#")
            }
            sp.edit().putString(AppKeyStorage.KEY_3D_WALLPS, str.toString()).apply()
        }

    // The set returned by SharedPreferences must not be modified, so keep a copy
    override val unlockedWallpapers: MutableSet<String> = HashSet(sp.getStringSet(AppKeyStorage.KEY_WALLPAPER_UNLOCKED_SET, HashSet())!!)


    override var liveWallp: String
        get() = sp.getString(AppKeyStorage.KEY_LIVE_WALLP, "")!!
        set(wallpId) {
            sp.edit().putString(AppKeyStorage.KEY_LIVE_WALLP, wallpId).apply()
        }


    override var wallpCall: WallpaperCall?
        get() {
            val string = sp.getString(AppKeyStorage.KEY_CALL_WALLP, "")!!
            if(string.isEmpty())
                return null
            return gson.fromJson(string, WallpaperCall::class.java)
        }
        set(wallpaper) {
            // Assigning null leaves the previously stored wallpaper in place.
            if(wallpaper != null){
                val string = gson.toJson(wallpaper)
                sp.edit().putString(AppKeyStorage.KEY_CALL_WALLP, string).apply()
            }
        }

    /**
     * True when more than 24 hours (86,400,000 ms) have passed since the last premium write, when
     * none was ever written (default 1 ms), or when the clock reads earlier than the stored time.
     */
    override val isNeedUpdatePremium: Boolean
        get() = (System.currentTimeMillis() - secureSp.getLong(AppKeyStorage.KEY_PREMIUM_UPDATE, 1L) > (1000 * 60 * 60 * 24)) || (System.currentTimeMillis() < secureSp.getLong(AppKeyStorage.KEY_PREMIUM_UPDATE, 1L))


    override var isWallpaperCallEnabled: Boolean
        get() = sp.getBoolean(AppKeyStorage.KEY_CALLER, true)
        set(status) {
            sp.edit().putBoolean(AppKeyStorage.KEY_CALLER, status).apply()
        }

    /**
     * if Id is even - always unlocked
     */
    override fun isUnlocked(id: Int): Boolean {
        // For example, id 4 is always unlocked, while id 7 is unlocked only if "7" was added
        // through setUnlock or premium was cached as true.
        return unlockedWallpapers.contains(id.toString()) || id % 2 == 0 || isSubscribeLocal
    }

    override var countSetWallpaper: Int
        get() = sp.getInt(AppKeyStorage.KEY_COUNT_SET, 0)
        set(count) {
            sp.edit().putInt(AppKeyStorage.KEY_COUNT_SET, count).apply()
        }


    override fun setUnlock(id: Int) {
        // An id of -1 is ignored. A new HashSet is written, so the preference receives a copy
        // rather than the live set.
        if (id != -1) {
            unlockedWallpapers.add(id.toString())
            sp.edit().putStringSet(AppKeyStorage.KEY_WALLPAPER_UNLOCKED_SET, HashSet(unlockedWallpapers)).apply()
        }
    }
}
