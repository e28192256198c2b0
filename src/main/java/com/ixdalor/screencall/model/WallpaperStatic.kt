/*
 * Single-file static wallpaper; its init replaces Wallpaper's default type 0 with 3.
 */
package com.ixdalor.screencall.model

class WallpaperStatic : WallpaperWithUrl() {
    init {
        type = 3
    }
}
