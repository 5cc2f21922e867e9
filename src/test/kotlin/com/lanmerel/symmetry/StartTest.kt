/*
 * Boots the game from its launch activity, then waits until the purchaser reports ready,
 * checkRewardedAds returns true and the game services session is active.
 */
package com.lanmerel.symmetry

import com.lanmerel.symmetry.achievement.AchievementManager
import com.lanmerel.symmetry.ads.AdsController
import com.lanmerel.symmetry.purchase.Purchaser
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launchIntentOpensTheMainMenuWithServicesReady() {
        Harness.boot()
        assertTrue(Harness.onGame { Purchaser.isReady() })
        Harness.waitUntil { AdsController.checkRewardedAds() }
        Harness.waitUntil { AchievementManager.ggsSessionActive() }
    }
}
