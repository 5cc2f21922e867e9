/*
 * Game-facing entry point for ads: init stores the platform provider and configures it, and later
 * calls forward to it, returning false or doing nothing before init. Interstitials are
 * rate-limited by a timestamp shared by showAds and needToShow.
 */
package com.lanmerel.symmetry.ads

import com.lanmerel.symmetry.ads.reward.Reward
import com.lanmerel.symmetry.purchase.Purchaser
import com.lanmerel.symmetry.stage.game.level.AbstractLevel

object AdsController {
    /**
     * Three minutes in milliseconds, the minimum gap between interstitials.
     */
    private const val SHOW_TIMEOUT = 3 * 60 * 1000
    private var adsProvider: AdsProvider? = null
    /**
     * Starts when this object is first used, so no interstitial appears in the first three
     * minutes.
     */
    private var adsTimestamp: Long = System.currentTimeMillis()
    fun init(adsProvider: AdsProvider) {
        this.adsProvider = adsProvider
        this.adsProvider!!.configure()
    }

    fun showRewardedAds(reward: Reward) {
        if (checkRewardedAds()) {
            adsProvider?.showRewardedAds(reward)
        }
    }

    fun showAds(level: AbstractLevel) {
        if (!level.comment.isBlank()) {
            return
        }
        if (needToShow(level)) {
            adsTimestamp = System.currentTimeMillis()
            adsProvider?.showAds()
        }
    }

    fun checkAds(): Boolean {
        return if (adsProvider == null) {
            false
        } else adsProvider!!.adsReady()
    }

    /**
     * A level with a non-blank comment resets the clock, restarting the wait: an ad shown at 0:00
     * then a comment level at 2:00 delays the next ad until 5:00.
     */
    fun needToShow(level: AbstractLevel): Boolean {
        if (!level.comment.isBlank()) {
            adsTimestamp = System.currentTimeMillis()
        }
        return !Purchaser.noADSUser() && !Purchaser.vipUser() && level.comment.isBlank()
                && checkAds() && System.currentTimeMillis() - adsTimestamp >= SHOW_TIMEOUT
    }

    fun loadAds() {
        if (adsProvider != null) {
            adsProvider!!.loadAds()
        }
    }

    fun loadRewardedAds() {
        if (adsProvider != null) {
            adsProvider!!.loadRewardedAds()
        }
    }

    fun checkRewardedAds(): Boolean {
        if (adsProvider == null) {
            return false
        }
        return adsProvider!!.rewardedAdsReady()
    }
}
