/*
 * Checks the in-app shop. It lists five products, a click without payment grants nothing, and
 * restoring with no purchases leaves no entitlement. Purchases are then fed straight to
 * GooglePlayPurchaseObserver as paid transactions. The goods of each product are checked in turn:
 * prompts, shards, unlocked chapters, premium and ad removal.
 */
package com.lanmerel.symmetry

import com.badlogic.gdx.pay.Transaction
import com.lanmerel.symmetry.ads.AdsController
import com.lanmerel.symmetry.purchase.GooglePlayPurchaseObserver
import com.lanmerel.symmetry.purchase.Purchaser
import com.lanmerel.symmetry.stage.game.Prompts
import com.lanmerel.symmetry.stage.game.energy.ShardsManager
import com.lanmerel.symmetry.stage.game.level.ChapterManager
import com.lanmerel.symmetry.stage.game.level.Chapters
import com.lanmerel.symmetry.stage.game.level.LevelReader
import com.lanmerel.symmetry.stage.screen.donate.RestorePurchasesWidget
import com.lanmerel.symmetry.stage.screen.donate.ShopWidget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ShopTest {
    /** A paid transaction, as the billing service would hand it over after a real purchase. */
    private fun paid(product: String) = Harness.onGame {
        GooglePlayPurchaseObserver().handlePurchase(Transaction().apply {
            identifier = product
            purchaseTime = Date()
        })
    }

    @Test
    fun unpaidPurchasesGrantNothingAndPaidOnesGrantTheirGoods() {
        Harness.boot()
        Harness.click(imageButton("shop"))
        Harness.find<ShopWidget>()
        listOf("PREMIUM", "NO ADS", "100 PROMPTS", "1000 SHARDS", "ALL CHAPTERS").forEach { assertTrue(it, Harness.hasLabel(it)) }
        assertEquals(5, Harness.all<com.badlogic.gdx.scenes.scene2d.ui.Label> { it.text.toString() == "BUY" }.size)

        // Without a paid transaction the clicks grant nothing, and the prompt count stays at the
        // starting 5.
        Harness.click(Harness.label("100 PROMPTS"))
        Harness.click(Harness.label("PREMIUM"))
        assertEquals(5, Harness.onGame { Prompts.prompts })
        assertFalse(Harness.onGame { Purchaser.vipUser() })

        Harness.click(Harness.button("RESTORE PURCHASES"))
        Harness.find<RestorePurchasesWidget>()
        Harness.click(Harness.button("RESTORE"))
        Harness.waitUntil { Harness.hasLabel("DONE") }
        // The restore widget closes by itself after DONE shows, within five seconds.
        Harness.waitUntil(5.0) { Harness.all<RestorePurchasesWidget>().isEmpty() }
        assertFalse(Harness.onGame { Purchaser.vipUser() || Purchaser.noADSUser() })

        paid("prompt_100")
        // 5 + 100 = 105 prompts.
        assertEquals(105, Harness.onGame { Prompts.prompts })
        paid("shards_1000")
        // The balance goes from no shards to exactly 1000.
        assertEquals(1000, Harness.onGame { ShardsManager.shards })
        paid("unlock_chapters")
        assertTrue(Harness.onGame { Chapters.values().all { ChapterManager.chapterIsUnlocked(it) } })
        // Unlocking the chapters also marks their levels unlocked, as with cfour level 1.
        assertTrue(Harness.onGame { LevelReader.read("cfour", "classic", "1").unlocked })
        paid("premium")
        // A second premium transaction adds nothing: 1000 from shards_1000 plus 1000 from premium
        // gives 2000.
        paid("premium")
        assertEquals("premium's shards come once", 2000, Harness.onGame { ShardsManager.shards })
        assertTrue(Harness.onGame { Purchaser.vipUser() })
        paid("remove_ads")
        assertTrue(Harness.onGame { Purchaser.noADSUser() })
        // With ads removed, cone level 5 no longer calls for an ad.
        assertFalse(Harness.onGame { AdsController.needToShow(LevelReader.read("cone", "classic", "5")) })
    }
}
