/*
 * Drives one Robolectric game session through several level completions to check when interstitial
 * ads appear. No ad comes before three minutes have passed. With the warning on, the ad comes
 * behind a warning widget; with it off, it comes straight away; after a remove_ads purchase, it
 * never comes. Shown ads are counted from the analytics log, so each count first drains the main
 * looper and the statistics pool. Making an ad due between solves depends on the helper that
 * rewinds the controller's private timestamp by reflection.
 */
package com.lanmerel.symmetry

import com.badlogic.gdx.pay.Transaction
import com.lanmerel.symmetry.ads.AdsController
import com.lanmerel.symmetry.purchase.GooglePlayPurchaseObserver
import com.lanmerel.symmetry.stage.screen.donate.ShopWidget
import com.lanmerel.symmetry.stage.widget.AdsWidget
import com.lanmerel.symmetry.util.Settings
import com.lanmerel.symmetry.util.StatisticAnalyzer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.util.Date
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    /** Three minutes pass since the last interstitial. */
    private fun minutesPass() = Harness.onGame {
        // Reflection ties this helper to the field name: if adsTimestamp is renamed in
        // AdsController, the helper fails at run time.
        AdsController::class.java.getDeclaredField("adsTimestamp").apply { isAccessible = true }
            .setLong(AdsController, System.currentTimeMillis() - 3 * 60 * 1000)
    }

    private fun interstitialsShown(): Int {
        Harness.idleMain()
        // Waiting on an empty task, with a five-second limit, lets event work queued on the pool
        // run before the log is read.
        StatisticAnalyzer.pool.submit { }.get(5, TimeUnit.SECONDS)
        // The count covers the whole log, so later asserts expect running totals: 1, then 3.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").count { it.msg.startsWith("ads_shown ") }
    }

    private fun solveAndWaitFor(next: String) {
        Play.solve()
        // Returns as soon as either the warning widget is up or the next level is open, with a
        // ten-second limit; the caller asserts which of the two happened.
        Harness.waitUntil(10.0) { Harness.all<AdsWidget>().isNotEmpty() || Play.level().id == next }
    }

    @Test
    fun interstitialsWarnAtMostEveryThreeMinutesAndSpareThosePaid() {
        Harness.boot()
        openLevel("cone", "classic", 5)
        // Within three minutes of the last ad, solving level 5 leads straight to cone_6.
        solveAndWaitFor("cone_6")
        assertEquals("not due yet", "cone_6", Play.level().id)

        minutesPass()
        solveAndWaitFor("cone_7")
        Harness.find<AdsWidget>()
        // A trip to the shop and back must leave the warning widget up, so that WATCH AD can still
        // be clicked.
        Harness.click(Harness.button("SHOP"))
        Harness.find<ShopWidget>()
        Harness.click(Harness.button("MENU"))
        Harness.waitUntil { Harness.all<ShopWidget>().isEmpty() }
        Harness.click(Harness.button("WATCH AD"))
        Harness.waitUntil { Play.level().id == "cone_7" }
        assertEquals(1, interstitialsShown())
        // Waits for checkAds to return true before the next round starts.
        Harness.waitUntil { AdsController.checkAds() }

        minutesPass()
        solveAndWaitFor("cone_8")
        // Clicking OFF on the widget turns the warning setting off; WATCH AD still plays this
        // round's ad.
        Harness.click(Harness.label("OFF"))
        assertFalse(Harness.onGame { Settings.showAdsWidget() })
        Harness.click(Harness.button("WATCH AD"))
        Harness.waitUntil { Play.level().id == "cone_8" }
        Harness.waitUntil { AdsController.checkAds() }

        // With the warning off the interstitial comes straight away.
        minutesPass()
        Play.solve()
        Harness.waitUntil(10.0) { Play.level().id == "cone_9" }
        // Three in total: the ads from the first and second widgets, plus this one shown directly.
        assertEquals(3, interstitialsShown())

        Harness.onGame {
            // Sends a remove_ads purchase through the purchase observer on the game thread, as a
            // store callback would.
            GooglePlayPurchaseObserver().handlePurchase(Transaction().apply { identifier = "remove_ads"; purchaseTime = Date() })
        }
        minutesPass()
        Play.solve()
        Harness.waitUntil(10.0) { Play.level().id == "cone_10" }
        assertEquals("no-ads players are spared", 3, interstitialsShown())
        // Rewarded ads remain available to no-ads players.
        assertTrue(Harness.onGame { AdsController.checkRewardedAds() })
    }
}
