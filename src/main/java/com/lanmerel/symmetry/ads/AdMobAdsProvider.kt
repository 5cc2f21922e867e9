/*
 * Implements AdsProvider with AdMob interstitial and rewarded ads, both following one cycle.
 * createAndLoad builds an ad from a unit id read from an asset file and starts a load, the load
 * callback sets the matching loaded flag, show clears that flag, and closing the ad builds a fresh
 * one. Show and load requests are posted to the Android UI thread. If a show finds nothing loaded,
 * it logs an error event and starts a new load instead.
 */
package com.lanmerel.symmetry.ads

import android.util.Log
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.backends.android.AndroidApplication
import com.lanmerel.symmetry.ads.reward.Reward
import com.lanmerel.symmetry.analytic.EventType
import com.lanmerel.symmetry.purchase.Purchaser
import com.lanmerel.symmetry.util.StatisticAnalyzer
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class AdMobAdsProvider(private val application: AndroidApplication) : AdsProvider {
    private var interstitialAd: InterstitialAd? = null
    /**
     * Public field so AdMobRewardAdCallback can swap in a freshly loaded ad after one closes.
     */
    @JvmField
    var rewardedAd: RewardedAd? = null

    fun getInterstitialAd(): InterstitialAd? {
        return interstitialAd
    }

    fun setInterstitialAd(interstitialAd: InterstitialAd?) {
        this.interstitialAd = interstitialAd
    }

    /**
     * Set by load callbacks and cleared before a show, so a used ad is not reported ready again
     * until a new load completes.
     */
    private var interstitialAdLoaded = false
    private var rewardedAdLoaded = false

    override fun showRewardedAds(reward: Reward) {
        application.runOnUiThread {
            if (rewardedAdsReady()) {
                // Cleared first so a second request made while this ad is up takes the not-loaded
                // branch.
                rewardedAdLoaded = false
                val callback: RewardedAdCallback = AdMobRewardAdCallback(this, reward)
                rewardedAd?.show(application, callback)
                StatisticAnalyzer.logEvent(EventType.REWARDED_SHOWN.name, EventType.REWARDED_SHOWN.name)
            } else {
                Log.d("ADS_WARN", "The rewarded ad wasn't loaded yet. ")
                StatisticAnalyzer.logEvent(EventType.ADS_ERROR.name, "NOT_LOADED")
                // Starts a replacement load; nothing is shown this time, so the caller must ask
                // again later.
                this.rewardedAd = createAndLoadRewardedAd()
            }
        }
    }

    override fun showAds() {
        application.runOnUiThread {
            if (adsReady()) {
                interstitialAdLoaded = false
                interstitialAd?.show()
                StatisticAnalyzer.logEvent(EventType.ADS_SHOWN.name, EventType.ADS_SHOWN.name)
            } else {
                Log.d("ADS_WARN", "The ad wasn't loaded yet. ")
                StatisticAnalyzer.logEvent(EventType.ADS_ERROR.name, "NOT_LOADED")
                this.interstitialAd = createAndLoadAd()
            }
        }
    }

    override fun loadAds() {
        application.runOnUiThread { this.interstitialAd = createAndLoadAd() }
    }

    override fun loadRewardedAds() {
        application.runOnUiThread { this.rewardedAd = createAndLoadRewardedAd() }
    }

    /**
     * Skips interstitials for users who bought ad removal and rewarded ads for VIP users; runs on
     * the caller's thread rather than being posted like loadAds.
     */
    override fun configure() {
        if (!Purchaser.noADSUser()) {
            this.interstitialAd = createAndLoadAd()
        }
        if (!Purchaser.vipUser()) {
            this.rewardedAd = createAndLoadRewardedAd()
        }
    }

    override fun adsReady(): Boolean {
        return interstitialAd != null && interstitialAdLoaded
    }

    override fun rewardedAdsReady(): Boolean {
        return rewardedAd != null && rewardedAdLoaded
    }

    /**
     * Public so the reward callback can request the next ad; the loaded flag is set only when this
     * ad's load succeeds.
     */
    fun createAndLoadRewardedAd(): RewardedAd {
        val ad = RewardedAd(application,
                Gdx.files.internal("ads/admob_rewarded_ad_token").readString())
        val callback: RewardedAdLoadCallback = object : RewardedAdLoadCallback() {
            override fun onRewardedAdLoaded() {
                rewardedAdLoaded = true
            }
        }
        ad.loadAd(AdRequest.Builder().build(), callback)
        return ad
    }

    private fun createAndLoadAd(): InterstitialAd {
        val ad = InterstitialAd(application)
        ad.adUnitId = Gdx.files.internal("ads/admob_interstitial_ad_token").readString()
        ad.adListener = AdMobAdListener()
        val adRequest = AdRequest.Builder().build()
        ad.loadAd(adRequest)
        return ad
    }

    private inner class AdMobAdListener : AdListener() {
        override fun onAdLoaded() {
            interstitialAdLoaded = true
        }

        override fun onAdClosed() {
            super.onAdClosed()
            // Preloads the next interstitial as soon as one is dismissed, so the following showAds
            // can find it ready.
            interstitialAd = createAndLoadAd()
        }
    }
}
