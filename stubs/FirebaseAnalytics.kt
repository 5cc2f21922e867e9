// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics), an analytics
// service that can't be had here. Each event goes to Android's log under the tag FirebaseAnalytics.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {
    object Param {
        const val ITEM_ID = "item_id"
    }

    fun logEvent(name: String, params: Bundle?) {
        Log.i("FirebaseAnalytics", "$name ${params?.getString(Param.ITEM_ID)}")
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = FirebaseAnalytics()
    }
}
