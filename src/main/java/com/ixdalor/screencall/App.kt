/*
 * Builds the Dagger graph on first use and, at process start, registers the foreground observer,
 * injects dependencies, makes sure a user id exists and starts OneSignal, Caltalia and AppMetrica.
 * Injection has to come before keyStorage is read, and the id has to exist before installYa passes
 * it on.
 */
package com.ixdalor.screencall

import androidx.multidex.MultiDexApplication
import com.caltalia.sdk.Caltalia
import com.ixdalor.screencall.app_repository.AppKeyStorage
import com.ixdalor.screencall.di.AppComponent
import com.ixdalor.screencall.di.DaggerAppComponent
import com.ixdalor.screencall.di.DataModule
import com.onesignal.OneSignal
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig
import androidx.lifecycle.ProcessLifecycleOwner
import java.util.UUID
import javax.inject.Inject

class App : MultiDexApplication() {

    @Inject
    lateinit var keyStorage: AppKeyStorage

    companion object {

    }

    val component: AppComponent by lazy {
        DaggerAppComponent.builder()
            .withApplication(this)
            .dataModule(DataModule(this))
            .build()
    }

    override fun onCreate() {
        super.onCreate()
        ProcessLifecycleOwner.get().lifecycle.addObserver(ApplicationObserver())
        // Starts false for each process; the observer sets it to true on ON_STOP.
        ApplicationObserver.IS_NEED_SHOW_INTERSITIAL = false
        // Fills keyStorage; reading the lateinit field before this line would throw
        // UninitializedPropertyAccessException.
        component.inject(this)

        OneSignal.startInit(this).init()
        // Replaces an empty id with a random UUID before installYa reads it.
        if (keyStorage.userId.isEmpty()) {
            keyStorage.userId = UUID.randomUUID().toString()
        }

        installYa()

    }

    private fun installYa() {
        // Caltalia is started with the stored id before AppMetrica reads Caltalia.userId() for its
        // profile.
        Caltalia.start(this, getString(R.string.caltalia), keyStorage.userId)
        // Creating an extended library configuration.
        val config = YandexMetricaConfig.newConfigBuilder(getString(R.string.yandex)).build()
        // Initializing the AppMetrica SDK.
        YandexMetrica.activate(applicationContext, config)
        YandexMetrica.setUserProfileID(Caltalia.userId())
        // Automatic tracking of user activity.
        YandexMetrica.enableActivityAutoTracking(this)
    }


}
