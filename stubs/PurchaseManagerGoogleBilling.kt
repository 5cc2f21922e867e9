// Stand-in for Google Play Billing (com.badlogic.gdx.pay.android.googlebilling), a billing service
// that can't be had here. It installs and answers as for a player who pays nothing: a purchase is
// cancelled, a restore finds no transaction, and no product has a local price.
package com.badlogic.gdx.pay.android.googlebilling

import android.app.Activity
import com.badlogic.gdx.pay.Information
import com.badlogic.gdx.pay.PurchaseManager
import com.badlogic.gdx.pay.PurchaseManagerConfig
import com.badlogic.gdx.pay.PurchaseObserver
import com.badlogic.gdx.pay.Transaction

class PurchaseManagerGoogleBilling(activity: Activity) : PurchaseManager {
    private var observer: PurchaseObserver? = null

    override fun storeName(): String = PurchaseManagerConfig.STORE_NAME_ANDROID_GOOGLE

    override fun install(observer: PurchaseObserver, config: PurchaseManagerConfig, autoFetchInformation: Boolean) {
        this.observer = observer
        observer.handleInstall()
    }

    override fun installed(): Boolean = observer != null

    override fun dispose() {
        observer = null
    }

    override fun purchase(identifier: String) {
        observer?.handlePurchaseCanceled()
    }

    override fun purchaseRestore() {
        observer?.handleRestore(arrayOf<Transaction>())
    }

    override fun getInformation(identifier: String): Information = Information.UNAVAILABLE
}
