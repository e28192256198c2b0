package com.ixdalor.screencall.model

/**
 * A wallpaper made of one file: url is where it is downloaded from, fileName where it was saved
 * (relative to the app's files directory; empty until downloaded).
 */
open class WallpaperWithUrl : Wallpaper() {
    var url: String = ""
    var fileName: String = ""
}
