/*
 * Supplies the data-layer objects: key storage, one OkHttpClient, and the Retrofit for the
 * wallpaper server, built on that client with Gson and RxJava 2 adapters. It also supplies the
 * WallpapersService that Retrofit generates and the repository that combines that service with key
 * storage. All are @Singleton, so each is built once per component and shared by everything that
 * asks for it.
 */
package com.ixdalor.screencall.di

import android.app.Application
import com.ixdalor.screencall.R
import com.ixdalor.screencall.api.WallpapersService
import com.ixdalor.screencall.app_repository.AppKeyStorage
import com.ixdalor.screencall.app_repository.AppRepository
import com.ixdalor.screencall.app_repository.DefaultAppKeyStorage
import com.ixdalor.screencall.app_repository.DefaultAppRepository
import dagger.Module
import dagger.Provides
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import javax.inject.Singleton

@Module
class DataModule(private val app: Application) {

    @Provides
    @Singleton
    fun provideKeyStorage(): AppKeyStorage = DefaultAppKeyStorage(app)

    /**
     * A client with OkHttp's defaults; the Retrofit below sends its requests through it.
     */
    @Provides
    @Singleton
    fun provideOkHttpClient(): OkHttpClient = OkHttpClient.Builder().build()

    /**
     * The wallpaper server's address is the base_url setting.
     */
    @Provides
    @Singleton
    fun provideRetrofitWallpaper(okHttpClient: OkHttpClient): Retrofit = Retrofit.Builder()
        .baseUrl(app.getString(R.string.base_url))
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()

    @Provides
    @Singleton
    fun provideWallpapersService(retrofit: Retrofit): WallpapersService =
        retrofit.create(WallpapersService::class.java)

    @Provides
    @Singleton
    internal fun provideRepository(wallpapersService: WallpapersService, appKeyStorage: AppKeyStorage): AppRepository =
        DefaultAppRepository(app, wallpapersService, appKeyStorage)
}
