// Stand-in for the AdMob SDK, as no ad network is reachable here: only the members the app calls.
// Initialisation completes at once; a banner is an empty view that keeps its unit id.
package com.google.android.gms.ads

import android.content.Context
import android.view.View

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        listener.onInitializationComplete()
    }

    /**
     * Ignored here; the real SDK applies it to later ad requests.
     */
    @JvmStatic
    fun setRequestConfiguration(configuration: RequestConfiguration) {}
}

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete()
}

class RequestConfiguration private constructor() {
    class Builder {
        fun setTestDeviceIds(ids: List<String>) = this
        fun build() = RequestConfiguration()
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdSize private constructor() {
    companion object {
        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int) = AdSize()
    }
}

class AdView(context: Context) : View(context) {
    var adUnitId = ""

    fun setAdSize(size: AdSize) {}

    /**
     * Empty here; the real AdView requests and shows an ad.
     */
    fun loadAd(request: AdRequest) {}
}

class LoadAdError(val message: String)
