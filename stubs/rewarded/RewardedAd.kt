// Stand-in for AdMob's rewarded ads (com.google.android.gms.ads.rewarded), an ad service that
// can't be had here. A load reports loaded at once; a show opens the ad, grants its reward and
// closes it, through the callbacks that the caller registered.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest

interface RewardItem

open class RewardedAdLoadCallback {
    open fun onRewardedAdLoaded() {}
}

abstract class RewardedAdCallback {
    open fun onRewardedAdOpened() {}
    open fun onRewardedAdClosed() {}
    abstract fun onUserEarnedReward(reward: RewardItem)
    open fun onRewardedAdFailedToShow(errorCode: Int) {}
}

class RewardedAd(context: Context, val adUnitId: String) {
    fun loadAd(request: AdRequest, callback: RewardedAdLoadCallback) {
        callback.onRewardedAdLoaded()
    }

    fun show(activity: Activity, callback: RewardedAdCallback) {
        callback.onRewardedAdOpened()
        callback.onUserEarnedReward(object : RewardItem {})
        callback.onRewardedAdClosed()
    }
}
