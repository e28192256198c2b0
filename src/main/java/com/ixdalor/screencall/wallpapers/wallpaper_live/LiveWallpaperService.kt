/*
 * Plays the chosen video file as a live wallpaper. Each time the engine becomes visible, it builds
 * a looping, muted MediaPlayer on the wallpaper surface. Hiding, losing the surface or destroying
 * the engine releases that player. The engine holds at most one player, in mediaPlayer.
 */
package com.ixdalor.screencall.wallpapers.wallpaper_live

import android.media.MediaPlayer
import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder
import com.ixdalor.screencall.App
import com.ixdalor.screencall.app_repository.AppKeyStorage
import java.io.File
import java.io.IOException
import javax.inject.Inject

/**
 * The video live wallpaper: loops the file saved in appKeyStorage.liveWallp, muted, while visible.
 */
class LiveWallpaperService : WallpaperService() {

    @Inject
    lateinit var appKeyStorage: AppKeyStorage

    override fun onCreate() {
        (applicationContext as App).component.inject(this)
        super.onCreate()
    }

    override fun onCreateEngine(): Engine = VideoEngine()

    inner class VideoEngine : Engine() {
        private var mediaPlayer: MediaPlayer? = null

        override fun onVisibilityChanged(visible: Boolean) {
            if (visible) play() else release()
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            super.onSurfaceDestroyed(holder)
            release()
        }

        override fun onDestroy() {
            super.onDestroy()
            release()
        }

        /**
         * A new player each time the wallpaper shows, so a newly chosen video is picked up.
         */
        private fun play() {
            // Drops any earlier player first, so two visible events in a row leave only one player
            // on the surface.
            release()
            val player = MediaPlayer()
            mediaPlayer = player
            try {
                player.setDataSource(File(filesDir, appKeyStorage.liveWallp).absolutePath)
            } catch (e: IOException) {
                // If the file cannot be opened, the new player is released at once and nothing
                // plays.
                e.printStackTrace()
                release()
                return
            }
            player.setSurface(surfaceHolder.surface)
            player.isLooping = true
            player.setVolume(0f, 0f)
            // prepareAsync returns at once; playback starts from this listener when preparation
            // ends.
            player.setOnPreparedListener { it.start() }
            player.prepareAsync()
        }

        // Does nothing when no player is held, so it can run on hide, surface loss and destroy in
        // any order.
        private fun release() {
            mediaPlayer?.release()
            mediaPlayer = null
        }
    }
}
