/*
 * Runs the 3D live wallpaper. Each engine draws the stored layer files through ParallaxRenderer
 * and draws again whenever TiltSensor reports a new tilt. Becoming visible loads or reuses the
 * renderer, starts the sensor and draws once. Hiding, losing the surface or destroying the engine
 * stops the sensor. No frame is drawn until a renderer exists, or while the surface gives no
 * canvas.
 */
package com.ixdalor.screencall.wallpapers.wallpaper3d

import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder
import com.ixdalor.screencall.App
import com.ixdalor.screencall.app_repository.AppKeyStorage
import javax.inject.Inject

/**
 * The 3D live wallpaper: draws the layers saved in appKeyStorage.wallps3d and redraws them on
 * every tilt while visible.
 */
class Wallpaper3dService : WallpaperService() {

    @Inject
    lateinit var appKeyStorage: AppKeyStorage

    /**
     * Fills appKeyStorage before anything else runs; reading the lateinit field before this would
     * throw.
     */
    override fun onCreate() {
        (applicationContext as App).component.inject(this)
        super.onCreate()
    }

    override fun onCreateEngine(): Engine = ParallaxEngine()

    inner class ParallaxEngine : Engine() {
        private var renderer: ParallaxRenderer? = null
        private var fileNames: Array<String> = arrayOf()
        private var tiltX = 0f
        private var tiltY = 0f
        // Called on each accelerometer reading while the sensor is started. It keeps the latest
        // tilt, so a later surface change also draws with it.
        private val tiltSensor = TiltSensor(this@Wallpaper3dService) { x, y ->
            tiltX = x
            tiltY = y
            draw()
        }

        override fun onVisibilityChanged(visible: Boolean) {
            if (visible) {
                // The layers are loaded again only when another wallpaper has been chosen.
                val wallps3d = appKeyStorage.wallps3d
                // contentEquals compares the names element by element, so a new array holding the
                // same names keeps the bitmaps already decoded.
                if (renderer == null || !wallps3d.contentEquals(fileNames)) {
                    fileNames = wallps3d
                    renderer = ParallaxRenderer(this@Wallpaper3dService, wallps3d)
                }
                tiltSensor.start()
                draw()
            } else {
                tiltSensor.stop()
            }
        }

        override fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            super.onSurfaceChanged(holder, format, width, height)
            draw()
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            super.onSurfaceDestroyed(holder)
            tiltSensor.stop()
        }

        override fun onDestroy() {
            super.onDestroy()
            tiltSensor.stop()
        }

        private fun draw() {
            val renderer = renderer ?: return
            // lockCanvas gives null while the surface cannot be drawn on, and the frame is then
            // dropped.
            val canvas = surfaceHolder.lockCanvas() ?: return
            try {
                renderer.draw(canvas, tiltX, tiltY)
            } finally {
                // Posting in finally unlocks the surface even if drawing throws.
                surfaceHolder.unlockCanvasAndPost(canvas)
            }
        }
    }
}
