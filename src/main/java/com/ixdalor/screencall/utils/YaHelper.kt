package com.ixdalor.screencall.utils

import com.yandex.metrica.YandexMetrica

/**
 * Reports events to AppMetrica, grouped under "Screen", "Ad" and "Subscribe" with the given name.
 */
object YaHelper {

    const val NATIVE = "Native Ad Shown"

    fun reportScreen(screen: String) = report("Screen", screen)

    fun reportAd(ad: String) = report("Ad", ad)

    fun reportSubscribe(subscribe: String) = report("Subscribe", subscribe)

    private fun report(event: String, name: String) {
        YandexMetrica.reportEvent(event, mapOf<String, Any>("name" to name))
    }
}
