/*
 * Single-file wallpaper for the call screen; its init replaces Wallpaper's default type 0 with 4.
 */
package com.ixdalor.screencall.model

class WallpaperCall : WallpaperWithUrl() {
    init {
        type = 4
    }
}
