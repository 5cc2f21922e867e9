/*
 * Contract for analytics backends: log a typed event with an id, or an event for a chapter level.
 */
package com.lanmerel.symmetry.analytic

import com.lanmerel.symmetry.stage.game.level.ChapterLevel

interface Analyzer {
    fun logEvent(type: String, id: String)
    fun logLevelEvent(level: ChapterLevel)
}
