/*
 * Lists the store products the app sells, with purchaseType as the identifier string used with the
 * store. byName maps an identifier from a transaction back to its constant.
 */
package com.lanmerel.symmetry.purchase

enum class PurchaseType(val purchaseType: String) {
    REMOVE_ADS("remove_ads"),
    PREMIUM("premium"),
    PROMPT_100("prompt_100"),
    SHARDS_1000("shards_1000"),
    UNLOCK_CHAPTERS("unlock_chapters");

    companion object {
        /**
         * The key type is nullable so byName can take a null identifier without a check.
         */
        private val BY_NAME: MutableMap<String?, PurchaseType> = HashMap()

        init {
            BY_NAME[REMOVE_ADS.purchaseType] = REMOVE_ADS
            BY_NAME[PREMIUM.purchaseType] = PREMIUM
            BY_NAME[PROMPT_100.purchaseType] = PROMPT_100
            BY_NAME[SHARDS_1000.purchaseType] = SHARDS_1000
            BY_NAME[UNLOCK_CHAPTERS.purchaseType] = UNLOCK_CHAPTERS
        }

        /**
         * Returns null for a null identifier or one with no matching constant.
         */
        fun byName(identifier: String?): PurchaseType? = BY_NAME[identifier]
    }
}
