/*
 * Per-show callback for a rewarded ad: runs the given Reward when the SDK reports the reward
 * earned, and on close has the provider build and load the next rewarded ad.
 */
package com.lanmerel.symmetry.ads

import com.lanmerel.symmetry.ads.reward.Reward
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAdCallback

class AdMobRewardAdCallback(private val adsProvider: AdMobAdsProvider, private val rewardAction: Reward) : RewardedAdCallback() {
    override fun onRewardedAdOpened() {}
    override fun onRewardedAdClosed() {
        adsProvider.rewardedAd = adsProvider.createAndLoadRewardedAd()
    }

    override fun onUserEarnedReward(reward: RewardItem) {
        rewardAction.run()
    }

    override fun onRewardedAdFailedToShow(errorCode: Int) {}
}
