/*
 * Prepares storage and networking before any activity starts: Hawk is initialised first, then Fuel
 * gets its base path and base params, and those params read the device id out of Hawk.
 */
package com.zalravan.zapwithoutsaving.application

import android.app.Application
import com.github.kittinunf.fuel.core.FuelManager
import com.orhanobut.hawk.Hawk

/**
 * Sets up Hawk and Fuel for the whole app, and keeps whether the splash still has to check for an
 * update in this process.
 */
class CustomApplication : Application() {

    private var isCheckUpdatesNeeded = true

    override fun onCreate() {
        super.onCreate()
        // This must come first, because updateFuelParams below reads from Hawk.
        Hawk.init(this).build()
        FuelManager.instance.basePath = "https://studio.example"
        updateFuelParams()
    }

    // Every request carries the device id; called again once the splash first stores it.
    fun updateFuelParams() {
        // Until the splash stores the id, the default given here means device_id is sent as an
        // empty string.
        FuelManager.instance.baseParams = listOf("device_id" to Hawk.get("DeviceId2", ""))
    }

    fun getIsCheckUpdatesNeeded() = isCheckUpdatesNeeded

    fun setCheckUpdatesIsNeeded(isNeeded: Boolean) {
        isCheckUpdatesNeeded = isNeeded
    }
}
