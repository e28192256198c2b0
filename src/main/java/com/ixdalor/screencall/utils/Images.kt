package com.ixdalor.screencall.utils

import android.app.WallpaperManager
import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import java.io.File
import java.io.IOException

object Images {

    fun loadImage(imageView: ImageView, url: String) {
        Picasso.with(imageView.context).load(url).into(imageView)
    }

    /**
     * file is relative to the app's files directory. Picasso holds the target weakly, so the caller
     * must keep a reference to it until it is called back.
     */
    fun loadImageAndSetAsWallpaper(context: Context, file: String, target: Target) {
        Picasso.with(context).load(File(context.filesDir, file)).into(target)
    }

    @Throws(IOException::class)
    fun changeWallpaper(bitmap: Bitmap, context: Context) {
        WallpaperManager.getInstance(context).setBitmap(bitmap)
    }

    interface WallpaperSetCallback {
        fun onWallpaperSetFail()
    }
}
