/*
 * Single-file live wallpaper; its init replaces Wallpaper's default type 0 with 2.
 */
package com.ixdalor.screencall.model

class WallpaperLive : WallpaperWithUrl() {
    init {
        type = 2
    }
}
