/*
 * Sends analytics events to Firebase Analytics, with the id passed as the ITEM_ID parameter. Level
 * events are thinned out: a level is logged only if the number after the last underscore of its id
 * is at most 10 or a multiple of 5. The event name and id are then both COMPLETE_LEVEL followed by
 * the level id.
 */
package com.lanmerel.symmetry.analytic

import android.app.Activity
import android.os.Bundle
import com.lanmerel.symmetry.stage.game.level.ChapterLevel
import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseAnalyzer private constructor(context: Activity): Analyzer {
    private val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)

    override fun logEvent(type: String, id: String) {
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id)
            firebaseAnalytics.logEvent(type, bundle)
    }

    override fun logLevelEvent(level: ChapterLevel) {
        try {
            // Example: id "a_15" gives 15, a multiple of 5, so it is logged, while "a_12" is
            // skipped; a non-numeric suffix throws and is silently ignored.
            val winNumber = level.id.split("_").last().toInt()
            if (winNumber <=10) {
                logEvent(EventType.COMPLETE_LEVEL.name + level.id, EventType.COMPLETE_LEVEL.name + level.id)
            } else if (winNumber%5 == 0) {
                logEvent(EventType.COMPLETE_LEVEL.name + level.id, EventType.COMPLETE_LEVEL.name + level.id)
            }
        }catch (e: Exception) {
        }
    }

    companion object {
        /**
         * Builds a new instance on every call; nothing is cached.
         */
        fun getInstance(context: Activity): FirebaseAnalyzer {
            return FirebaseAnalyzer(context)
        }
    }
}
