/*
 * Declares the callback used to report a wallpaper download update.
 */
package com.ixdalor.screencall.user_screens.wallpaper_preview

import com.ixdalor.screencall.model.Wallpaper

interface DownloadCallback {
    fun update(wallpaper: Wallpaper)
}
