/*
 * Dagger builds this graph from DataModule and fills the @Inject fields of each object passed to
 * one of the inject methods. The Builder takes the Application instance and a DataModule. Because
 * DataModule has a constructor argument, Dagger cannot create it itself, so build fails if
 * dataModule was not called. @Singleton here matches the @Singleton providers in DataModule, which
 * makes each of them one instance per component.
 */
package com.ixdalor.screencall.di

import android.app.Application
import com.ixdalor.screencall.App
import com.ixdalor.screencall.services.MainNotificationListenerService
import com.ixdalor.screencall.user_screens.bye.ByeDialog
import com.ixdalor.screencall.user_screens.call_screen.CallScreenActivity
import com.ixdalor.screencall.user_screens.main_privacy.MainPrivacyActivity
import com.ixdalor.screencall.user_screens.main_settings.MainSettingsActivity
import com.ixdalor.screencall.user_screens.navigation.NavigationActivity
import com.ixdalor.screencall.user_screens.permission.PermissionActivity
import com.ixdalor.screencall.user_screens.reopen.ReopenActivity
import com.ixdalor.screencall.user_screens.reward_video.RewardVideoActivity
import com.ixdalor.screencall.user_screens.splash.SplashActivity
import com.ixdalor.screencall.user_screens.subscribe.SubscribeActivity
import com.ixdalor.screencall.user_screens.success.SuccessActivity
import com.ixdalor.screencall.user_screens.wallpaper.WallpaperFragment
import com.ixdalor.screencall.user_screens.wallpaper_preview.WallpaperCallPreviewActivity
import com.ixdalor.screencall.user_screens.wallpaper_preview.WallpaperPreviewActivity
import com.ixdalor.screencall.user_screens.wallpaper_preview.WallpaperPreviewFragment
import com.ixdalor.screencall.wallpapers.wallpaper3d.Wallpaper3dService
import com.ixdalor.screencall.wallpapers.wallpaper_live.LiveWallpaperService
import dagger.BindsInstance
import dagger.Component
import javax.inject.Singleton

/**
 * The app's object graph; DaggerAppComponent is its generated implementation.
 */
@Singleton
@Component(modules = [DataModule::class])
interface AppComponent {

    @Component.Builder
    interface Builder {
        /**
         * Makes the Application itself injectable anywhere in this graph, apart from the copy that
         * DataModule holds.
         */
        @BindsInstance
        fun withApplication(application: Application): Builder

        /**
         * The module instance to use; its providers read the Application it was built with.
         */
        fun dataModule(dataModule: DataModule): Builder

        fun build(): AppComponent
    }

    /**
     * Members injection is chosen by the declared parameter type, so each class needs its own
     * method here. Passing a subclass sets only the fields of the listed type and its supertypes.
     */
    fun inject(app: App)
    fun inject(navigationActivity: NavigationActivity)
    fun inject(callScreenActivity: CallScreenActivity)
    fun inject(permissionActivity: PermissionActivity)
    fun inject(wallpaperFragment: WallpaperFragment)
    fun inject(wallpaperPreviewActivity: WallpaperPreviewActivity)
    fun inject(successActivity: SuccessActivity)
    fun inject(subscribeActivity: SubscribeActivity)
    fun inject(byeDialog: ByeDialog)
    fun inject(rewardVideoActivity: RewardVideoActivity)
    fun inject(mainPrivacyActivity: MainPrivacyActivity)
    fun inject(splashActivity: SplashActivity)
    fun inject(wallpaper3dService: Wallpaper3dService)
    fun inject(liveWallpaperService: LiveWallpaperService)
    fun inject(wallpaperCallPreviewActivity: WallpaperCallPreviewActivity)
    fun inject(mainSettingsActivity: MainSettingsActivity)
    fun inject(reopenActivity: ReopenActivity)
    fun inject(wallpaperPreviewFragment: WallpaperPreviewFragment)
    fun inject(mainNotificationListenerService: MainNotificationListenerService)
}
