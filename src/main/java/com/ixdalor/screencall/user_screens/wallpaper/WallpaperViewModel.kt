/*
 * Loads wallpapers of one type from AppRepository through an Rx subscription and publishes the
 * list and a loading status as LiveData; subscriptions are kept until onCleared disposes them.
 */
package com.ixdalor.screencall.user_screens.wallpaper

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.ixdalor.screencall.app_repository.AppRepository
import com.ixdalor.screencall.model.Wallpaper

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

class WallpaperViewModel @Inject constructor(private val appRepository: AppRepository)
    : ViewModel() {

    private var wallpapersLiveData: MutableLiveData<List<Wallpaper>>? = null
    val statusLiveData = MutableLiveData<Int>()
    private val compositeDisposable = CompositeDisposable()

    fun getWallpapersLiveData(type: Int): MutableLiveData<List<Wallpaper>> {
        // Only the first call creates the LiveData and loads; later calls return it unchanged,
        // even with another type.
        if (wallpapersLiveData == null) {
            wallpapersLiveData = MutableLiveData()
            load(type)
        }
        return wallpapersLiveData!!
    }

    fun load(type: Int) {
        statusLiveData.postValue(LOADING)
        val disposable = appRepository.getWallpapers(type)
                .subscribe({
                    statusLiveData.postValue(LOADED)
                    // LOADED is posted before the list, so observers may see the status change
                    // first; this line throws if getWallpapersLiveData was never called.
                    wallpapersLiveData!!.postValue(it)
                }, {
                    statusLiveData.postValue(ERROR)
                })
        compositeDisposable.add(disposable)
    }

    override fun onCleared() {
        compositeDisposable.dispose()
    }

    companion object {
        const val LOADING = 0
        const val ERROR = 1
        const val LOADED = 2
    }
}
