/*
 * Builds the ads provider for an Android application, a new AdMobAdsProvider on each call.
 */
package com.lanmerel.symmetry.ads

import com.badlogic.gdx.backends.android.AndroidApplication

object AdsProviderFactory {
    fun getProvider(application: AndroidApplication): AdsProvider {
        return AdMobAdsProvider(application)
    }
}
