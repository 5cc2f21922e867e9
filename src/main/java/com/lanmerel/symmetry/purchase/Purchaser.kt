/*
 * Holds the app's purchase state. It registers the store offers with a PurchaseManager, starts
 * purchases and restores, and records each granted product as a true boolean in the "purchases"
 * preferences, keyed by its identifier. init must run first, because every store call goes through
 * the nullable manager and does nothing while it is null. GooglePlayPurchaseObserver calls
 * updatePurchase and restoreDone when the store answers.
 */
package com.lanmerel.symmetry.purchase

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.pay.Offer
import com.badlogic.gdx.pay.OfferType
import com.badlogic.gdx.pay.PurchaseManager
import com.badlogic.gdx.pay.PurchaseManagerConfig
import com.badlogic.gdx.pay.Transaction
import com.lanmerel.symmetry.stage.game.Prompts
import com.lanmerel.symmetry.stage.game.energy.ShardsManager
import com.lanmerel.symmetry.stage.game.level.Chapter
import com.lanmerel.symmetry.stage.game.level.ChapterManager

object Purchaser {
    /**
     * Opened when the object is first accessed, so Gdx.app must already be set by then.
     */
    private val PURCHASES_PREF = Gdx.app.getPreferences("purchases")
    private var purchaseManager: PurchaseManager? = null
    /**
     * Kept only in memory and starts false on each launch; the "restored" key that restoreDone
     * writes is not read back here.
     */
    private var isRestoreDone = false

    fun isRestoreDone() = isRestoreDone

    fun init(manager: PurchaseManager) {
        this.purchaseManager = manager
        // Entitlements are one-time products, while the two consumables can be bought again and
        // again.
        val config = PurchaseManagerConfig().apply {
            addOffer(
                Offer().setType(OfferType.ENTITLEMENT)
                    .setIdentifier(PurchaseType.REMOVE_ADS.purchaseType)
            )
            addOffer(
                Offer().setType(OfferType.ENTITLEMENT)
                    .setIdentifier(PurchaseType.PREMIUM.purchaseType)
            )
            addOffer(
                Offer().setType(OfferType.ENTITLEMENT)
                    .setIdentifier(PurchaseType.UNLOCK_CHAPTERS.purchaseType)
            )
            addOffer(
                Offer().setType(OfferType.CONSUMABLE)
                    .setIdentifier(PurchaseType.PROMPT_100.purchaseType)
            )
            addOffer(
                Offer().setType(OfferType.CONSUMABLE)
                    .setIdentifier(PurchaseType.SHARDS_1000.purchaseType)
            )
        }
        // The true argument asks the manager to fetch product information on install, which
        // getPrice reads later.
        purchaseManager?.install(GooglePlayPurchaseObserver(), config, true)
    }

    fun restore() {
        purchaseManager?.purchaseRestore()
    }

    fun isPurchased(purchaseType: PurchaseType) = PURCHASES_PREF.getBoolean(purchaseType.purchaseType, false)
    fun noADSUser() = isPurchased(PurchaseType.REMOVE_ADS)
    fun vipUser() = isPurchased(PurchaseType.PREMIUM)

    /**
     * Each call grants the product's effects and then marks it purchased. For example, the first
     * PREMIUM transaction unlocks all chapters and adds 1000 shards, because vipUser() is still
     * false, and then stores premium=true. A second PREMIUM transaction unlocks the chapters again
     * but adds no shards. Consumables add 100 prompts or 1000 shards on every call.
     */
    fun updatePurchase(transaction: Transaction) {
        if (transaction.identifier == PurchaseType.PROMPT_100.purchaseType) {
            Prompts.add(100)
        }
        if (transaction.identifier == PurchaseType.SHARDS_1000.purchaseType) {
            ShardsManager.addShards(1000)
        }
        if (transaction.identifier == PurchaseType.UNLOCK_CHAPTERS.purchaseType || transaction.identifier == PurchaseType.PREMIUM.purchaseType) {
            ChapterManager.all().forEach { (_, chapter: Chapter) ->
                ChapterManager.unlockChapter(chapter)
            }
        }
        // Premium grants bonus shards only if it was not already recorded as purchased
        if (transaction.identifier == PurchaseType.PREMIUM.purchaseType && !vipUser()) {
            ShardsManager.addShards(1000)
        }
        // Written after the vipUser check so that check sees the state from before this
        // transaction.
        PURCHASES_PREF.putBoolean(transaction.identifier, true)
        flush()
    }

    fun getPrice(type: PurchaseType): String {
        // "BUY" is returned until the manager is installed and has a local price for the product.
        var price = "BUY"
        if (purchaseManager?.installed() == true) {
            purchaseManager?.getInformation(type.purchaseType)?.localPricing?.let {
                price = it
            }
        }
        return price
    }

    fun purchase(purchaseType: PurchaseType) {
        // Requests made before install are dropped. Results come back later through the observer.
        if (purchaseManager?.installed() == true) {
            purchaseManager?.purchase(purchaseType.purchaseType)
        }
    }

    fun flush() {
        PURCHASES_PREF.flush()
    }

    fun isReady() = purchaseManager?.installed() == true

    fun restoreDone() {
        isRestoreDone = true
        // Stored and flushed even when no transaction was applied.
        PURCHASES_PREF.putBoolean("restored", true)
        PURCHASES_PREF.flush()
    }
}
