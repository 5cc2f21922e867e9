/*
 * Receives billing callbacks from the gdx-pay purchase manager, passes restored and completed
 * transactions to Purchaser, and logs each result to StatisticAnalyzer. Applied transactions are
 * flushed to preferences at once, and a restore failure starts another Purchaser.restore call, up
 * to a fixed limit.
 */
package com.lanmerel.symmetry.purchase

import com.badlogic.gdx.pay.PurchaseObserver
import com.badlogic.gdx.pay.Transaction
import com.lanmerel.symmetry.analytic.EventType
import com.lanmerel.symmetry.util.StatisticAnalyzer

class GooglePlayPurchaseObserver : PurchaseObserver {
    /**
     * Counts restore failures that led to a retry; only handleRestoreError changes it.
     */
    private var restoreRetry: Int = 0
    override fun handleInstall() {
    }

    override fun handleInstallError(e: Throwable) {
    }

    override fun handleRestore(transactions: Array<Transaction>) {
        transactions.forEach {
            StatisticAnalyzer.logEvent(EventType.PURCHASE_RESTORED.name, it.identifier)
            Purchaser.updatePurchase(it)
        }
        // Runs after every transaction is applied, even for an empty array, so the restore counts
        // as done once the store answers.
        Purchaser.restoreDone()
        Purchaser.flush()
    }

    override fun handleRestoreError(e: Throwable) {
        // After 16 retries, later errors are neither logged nor retried.
        if (restoreRetry < RESTORE_RETRY_MAX) {
            // Only the first 38 characters of the message are logged
            StatisticAnalyzer.logEvent(EventType.RESTORE_ERROR.name, e.localizedMessage.orEmpty().take(38))
            restoreRetry++
            Purchaser.restore()
        }
    }

    override fun handlePurchase(transaction: Transaction) {
        // Transactions in any other state pass without being logged or applied.
        if (transaction.isPurchased) {
            StatisticAnalyzer.logEvent(EventType.PURCHASE.name, transaction.identifier)
            Purchaser.updatePurchase(transaction)
            Purchaser.flush()
        }
    }

    override fun handlePurchaseCanceled() {
    }

    override fun handlePurchaseError(e: Throwable) {
        StatisticAnalyzer.logEvent(EventType.PURCHASE_ERROR.name, e.localizedMessage.orEmpty().take(38))
    }

    companion object {
        private const val RESTORE_RETRY_MAX = 16
    }
}
