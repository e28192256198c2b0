package com.ixdalor.screencall.model

import java.io.Serializable

class Wallpaper3d : Wallpaper() {
    var pictures: Pictures = Pictures()

    init {
        type = 1
    }
}

/**
 * The three layer urls, back (layer1) to front (layer3). fileNames and progress hold each layer's
 * saved file and download percent, in the same order.
 */
class Pictures(
    var layer1: String = "",
    var layer2: String = "",
    var layer3: String = "",
    var fileNames: Array<String> = arrayOf("", "", ""),
    var progress: Array<Int> = arrayOf(0, 0, 0)
) : Serializable
