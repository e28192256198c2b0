package com.ixdalor.screencall.user_screens.success

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.ixdalor.screencall.utils.Images
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.util.concurrent.Callable

class SuccessActivityTarget(internal val activity: SuccessActivity) : Target {
    override fun onBitmapFailed(errorDrawable: Drawable?) {
        activity.onWallpaperSetFail()
    }
    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {

    }
    /**
     * A null bitmap counts as a failure, so it goes down the same single-retry path as
     * onBitmapFailed.
     */
    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
        if (bitmap != null) {
            // The wallpaper change runs on the io scheduler, off the main thread. The disposable
            // goes into the activity's container, so onDestroy cancels it. A failure to set it
            // takes the same retry path as a failed load.
            val disposable = Single.fromCallable(WallpaperChangeCallable(this, bitmap))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({}, { activity.onWallpaperSetFail() })
            activity.compositeDisposable.add(disposable)
        } else {
            activity.onWallpaperSetFail()
        }
    }
}

/**
 * Sets the bitmap as the wallpaper using the owning activity as the context.
 */
class WallpaperChangeCallable(private val target: SuccessActivityTarget, private val bitmap: Bitmap) : Callable<Any> {
    @Throws(IOException::class)
    override fun call() {
        Images.changeWallpaper(bitmap, target.activity.context)
    }
}
