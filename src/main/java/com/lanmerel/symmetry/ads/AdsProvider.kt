/*
 * Platform contract for loading, checking and showing interstitial and rewarded ads, called
 * through AdsController.
 */
package com.lanmerel.symmetry.ads

import com.lanmerel.symmetry.ads.reward.Reward

interface AdsProvider {
    fun showRewardedAds(reward: Reward)
    fun showAds()
    fun loadAds()
    fun loadRewardedAds()
    fun configure()
    fun adsReady(): Boolean
    fun rewardedAdsReady(): Boolean
}
