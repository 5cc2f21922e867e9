// Stand-in for Google AdMob (com.google.android.gms.ads), an ad service that can't be had here.
// A load reports loaded at once; a show opens the ad, grants the reward (rewarded ads) and closes
// it, through the callbacks that the caller registered.
package com.google.android.gms.ads

import android.content.Context

open class AdListener {
    open fun onAdLoaded() {}
    open fun onAdOpened() {}
    open fun onAdClosed() {}
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class InterstitialAd(context: Context) {
    var adUnitId: String = ""
    var adListener: AdListener? = null

    fun loadAd(request: AdRequest) {
        adListener?.onAdLoaded()
    }

    fun show() {
        adListener?.onAdOpened()
        adListener?.onAdClosed()
    }
}
