/*
 * Fetches wallpaper lists from WallpapersService and downloads wallpaper files into the app's
 * internal files directory, reporting each state change through a DownloadCallback. Ordinary
 * wallpapers are a single file, while 3D wallpapers are three layer files downloaded in parallel
 * and merged into one overall percentage. Each download is tagged with its relative file path, so
 * stopDownload cancels it by rebuilding that same path. The repository also holds the current call
 * wallpaper and caller contact, which initWallpaperCall fills in.
 */
package com.ixdalor.screencall.app_repository

import android.content.Context
import com.downloader.Error
import com.downloader.OnCancelListener
import com.downloader.OnDownloadListener
import com.downloader.OnProgressListener
import com.downloader.PRDownloader
import com.downloader.Progress
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixdalor.screencall.api.WallpapersService
import com.ixdalor.screencall.model.UserContact
import com.ixdalor.screencall.model.Wallpaper
import com.ixdalor.screencall.model.Wallpaper3d
import com.ixdalor.screencall.model.WallpaperCall
import com.ixdalor.screencall.model.WallpaperWithUrl
import com.ixdalor.screencall.user_screens.wallpaper_preview.DownloadCallback
import com.ixdalor.screencall.utils.Utils
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException

class DefaultAppRepository(
    private val context: Context,
    private val wallpapersService: WallpapersService,
    private val appKeyStorage: AppKeyStorage
) : AppRepository {

    companion object {
        val TAG = DefaultAppRepository::class.java.simpleName
    }

    /**
     * Stays null until initWallpaperCall reads it from appKeyStorage.
     */
    override var wallpaperCall: WallpaperCall? = null
    override var callUserContact: UserContact? = null
    override var wallpapers: List<Wallpaper>? = null

    /**
     * The anonymous TypeToken subclass keeps the full generic type, such as List<Wallpaper>, so
     * Gson can rebuild the parameterised type at runtime.
     */
    inline fun <reified T> Gson.fromJson(json: String): T = this.fromJson<T>(json, object : TypeToken<T>() {}.type)

    override fun getWallpapers(type: Int): Single<List<Wallpaper>> {
        // Type 2 selects live, 3 static and 4 call wallpapers; every other value, including 1,
        // falls through to the 3D endpoint.
        return (when (type) {
            2 -> wallpapersService.getWallpapersLive()
            3 -> wallpapersService.getWallpapersStatic()
            4 -> wallpapersService.getWallpapersCall()
            else -> wallpapersService.getWallpapers3d()
        }).map {
            for (i in it.indices)
                // number the wallpapers consecutively by their index in the list
                it[i].position = i
            return@map it
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    @Throws(IOException::class)
    override fun initWallpaperCall(number: String) {
        // "-1" skips the contact lookup and stores a placeholder contact that carries the same
        // number.
        if (number == "-1")
            callUserContact = UserContact(number = "-1")
        else {
            callUserContact = Utils.getContactDisplayNameByNumber(number, context)
        }
        wallpaperCall = appKeyStorage.wallpCall
    }

    override fun addDownloadWallpaper(wallpaper: Wallpaper, downloadCallback: DownloadCallback) {
        // A smart-cast that throws ClassCastException if the wallpaper is not a WallpaperWithUrl.
        wallpaper as WallpaperWithUrl
        val fileName = getFileName(wallpaper)

        // An already-downloaded file is reported at once with its fileName set and no progress
        // change.
        if (File(context.filesDir.absolutePath, fileName).exists()) {
            wallpaper.fileName = fileName
            downloadCallback.update(wallpaper)
        } else {
            PRDownloader.download(wallpaper.url, context.filesDir.absolutePath, fileName)
                .setTag(fileName)
                .build()
                .setOnCancelListener(object : OnCancelListener {
                    override fun onCancel() {
                        wallpaper.progress = 0
                        downloadCallback.update(wallpaper)
                    }
                })
                .setOnProgressListener(object : OnProgressListener {
                    override fun onProgress(progress: Progress) {
                        val percent = (progress.currentBytes.toDouble() / progress.totalBytes * 100).toInt()
                        // Progress is reported only in steps of at least two points: from 10, a
                        // reading of 11 is skipped and 12 is reported.
                        if (percent >= wallpaper.progress + 2) {
                            wallpaper.progress = percent
                            downloadCallback.update(wallpaper)
                        }
                    }
                })
                .start(object : OnDownloadListener {
                    override fun onError(error: Error?) {
                        // -1 marks a failed download for the callback.
                        wallpaper.progress = -1
                        downloadCallback.update(wallpaper)
                    }

                    override fun onDownloadComplete() {
                        // Completion resets progress to 0 and records fileName, so the callback
                        // sees a finished download by the name rather than by a percentage.
                        wallpaper.progress = 0
                        wallpaper.fileName = fileName
                        downloadCallback.update(wallpaper)
                    }
                })
        }
    }

    /**
     * Keeps the last URL segment after the final slash, or the whole URL if there is none; for
     * example, type 3, id 7 and URL "a/b/img.jpg" give "/wallpaper/7/img.jpg".
     */
    private fun getFileName(wallpaper: WallpaperWithUrl): String {
        val pos = wallpaper.url.lastIndexOf("/") + 1
        return when {
            wallpaper.type == 2 ->
                "/wallpaper_live/${wallpaper.id}/" + wallpaper.url.substring(pos, wallpaper.url.length)
            wallpaper.type == 3 ->
                "/wallpaper/${wallpaper.id}/" + wallpaper.url.substring(pos, wallpaper.url.length)
            else ->
                "/call/${wallpaper.id}/" + wallpaper.url.substring(pos, wallpaper.url.length)
        }
    }

    /**
     * Must build the same path as addDownload, or stopDownload would cancel a tag that no request
     * uses.
     */
    private fun getFileNameFor3d(id: Int, url: String): String {
        val pos = url.lastIndexOf("/") + 1
        return "/wallpaper_3d/${id}/" + url.substring(pos, url.length)
    }

    override fun addDownload3d(wallpaper3d: Wallpaper3d, downloadCallback: DownloadCallback) {
        // Resets the overall bar before the three layers start; each call uses indexes 0 to 2 in
        // the pictures arrays.
        wallpaper3d.progress = 0
        addDownload(wallpaper3d, wallpaper3d.pictures.layer1, 0, downloadCallback)
        addDownload(wallpaper3d, wallpaper3d.pictures.layer2, 1, downloadCallback)
        addDownload(wallpaper3d, wallpaper3d.pictures.layer3, 2, downloadCallback)
    }

    private fun addDownload(
        wallpaper: Wallpaper3d,
        url: String,
        number: Int,
        downloadCallback: DownloadCallback
    ) {
        val pos = url.lastIndexOf("/") + 1
        val fileName = "/wallpaper_3d/${wallpaper.id}/" + url.substring(pos, url.length)

        if (File(context.filesDir.absolutePath, fileName).exists()) {
            wallpaper.pictures.fileNames[number] = fileName
            downloadCallback.update(wallpaper)
        } else {
            PRDownloader.download(url, context.filesDir.absolutePath, fileName)
                .setTag(fileName)
                .build()
                .setOnCancelListener(object : OnCancelListener {
                    override fun onCancel() {
                        // Clears all three layer slots, since a cancel from stopDownload applies
                        // to every layer at once.
                        wallpaper.pictures.progress = arrayOf(0, 0, 0)
                        wallpaper.progress = 0
                        downloadCallback.update(wallpaper)
                    }
                })
                .setOnProgressListener(object : OnProgressListener {
                    override fun onProgress(progress: Progress) {
                        val percent = (progress.currentBytes.toDouble() / progress.totalBytes * 100).toInt()
                        // The percent <= 2 branch lets a layer that restarts near zero overwrite a
                        // higher stale value left from an earlier attempt.
                        if (percent >= wallpaper.pictures.progress[number] + 2 || percent <= 2) {
                            wallpaper.pictures.progress[number] = percent
                            val count = wallpaper.pictures.progress.size
                            var summ = 0
                            for (i in 0 until count) {
                                if (i != number) {
                                    // A finished layer counts as a full 33, and an unfinished one
                                    // as a third of its own percentage. For example, layer 0 done
                                    // gives 33, layer 1 at 60% gives 20 and this layer at 45%
                                    // gives 15, for a total of 68.
                                    summ += if (wallpaper.pictures.fileNames[i].isNotEmpty()) 33 else wallpaper.pictures.progress[i] / 3
                                }
                            }
                            summ += percent / 3
                            // The overall value only rises, so the three layers reporting in any
                            // order never make the bar move backwards. A failed layer's -1 stays
                            // until the retry starts again from 0.
                            if (summ > wallpaper.progress && wallpaper.progress >= 0) {
                                wallpaper.progress = summ
                                downloadCallback.update(wallpaper)
                            }
                        }
                    }
                })
                .start(object : OnDownloadListener {
                    override fun onError(error: Error?) {
                        wallpaper.progress = -1
                        downloadCallback.update(wallpaper)
                    }

                    override fun onDownloadComplete() {
                        // A non-empty fileNames entry is what later progress sums treat as a
                        // finished layer worth 33, so the per-layer slot can go back to 0.
                        wallpaper.pictures.fileNames[number] = fileName
                        wallpaper.pictures.progress[number] = 0
                        downloadCallback.update(wallpaper)
                    }
                })
        }
    }

    override fun stopDownload(wallpaper: Wallpaper) {
        // Type 1 is a 3D wallpaper, whose three layer downloads are each cancelled by their own
        // tag.
        if (wallpaper.type == 1) {
            wallpaper as Wallpaper3d

            PRDownloader.cancel(getFileNameFor3d(wallpaper.id, wallpaper.pictures.layer1))
            PRDownloader.cancel(getFileNameFor3d(wallpaper.id, wallpaper.pictures.layer2))
            PRDownloader.cancel(getFileNameFor3d(wallpaper.id, wallpaper.pictures.layer3))
        } else {
            PRDownloader.cancel(getFileName(wallpaper as WallpaperWithUrl))
        }
    }
}
