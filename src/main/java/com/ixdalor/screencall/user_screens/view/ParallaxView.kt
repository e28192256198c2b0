package com.ixdalor.screencall.user_screens.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import com.ixdalor.screencall.wallpapers.wallpaper3d.ParallaxRenderer
import com.ixdalor.screencall.wallpapers.wallpaper3d.TiltSensor

/**
 * Preview of a 3D wallpaper, drawn as Wallpaper3dService draws it and moving with the device tilt
 * between start() and stop().
 */
class ParallaxView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var renderer: ParallaxRenderer? = null
    private var tiltX = 0f
    private var tiltY = 0f
    private val tiltSensor = TiltSensor(context) { x, y ->
        tiltX = x
        tiltY = y
        invalidate()
    }

    /**
     * fileNames are relative to the app's files directory, back layer first. The tilt is followed
     * at once, as the view is usually shown only after the files have been downloaded.
     */
    fun init(fileNames: Array<String>) {
        renderer = ParallaxRenderer(context, fileNames)
        start()
        invalidate()
    }

    fun start() {
        if (renderer != null) tiltSensor.start()
    }

    fun stop() {
        tiltSensor.stop()
    }

    override fun onDraw(canvas: Canvas) {
        renderer?.draw(canvas, tiltX, tiltY)
    }
}
