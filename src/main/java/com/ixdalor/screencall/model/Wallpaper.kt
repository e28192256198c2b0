package com.ixdalor.screencall.model

import java.io.Serializable

/**
 * One catalogue item as the server sends it. Type codes: 1 is 3D, 2 live, 3 static, 4 call.
 * position and progress are set by the app, not by the server.
 */
open class Wallpaper : Serializable {
    var id: Int = 0
    var type: Int = 0
    var thumbnail: String = ""
    var position: Int = 0
    var progress: Int = 0
}
