/*
 * Forwards analytics events to the analyzers passed to initialize. Each forward runs on one
 * background thread, so events are delivered in the order they were submitted. An event is dropped
 * if, when it runs, no analyzers are set or Properties reports a debug install.
 */
package com.lanmerel.symmetry.util

import com.lanmerel.symmetry.analytic.Analyzer
import com.lanmerel.symmetry.stage.game.level.ChapterLevel
import java.util.Locale
import java.util.concurrent.Executors

object StatisticAnalyzer : Analyzer {
    private var analyzers: List<Analyzer>? = null
    val pool = Executors.newSingleThreadExecutor()

    fun initialize(analyzers: List<Analyzer>) {
        this.analyzers = analyzers
    }

    override fun logEvent(type: String, id: String) {
        pool.submit(Runnable {
            if (analyzers == null || Properties.debug_install()) {
                return@Runnable
            }
            // Event types are lowercased with Locale.US, so locale-specific casing rules do not
            // change them.
            analyzers!!.forEach { analyzer -> analyzer.logEvent(type.toLowerCase(Locale.US), id) }
        })
    }

    override fun logLevelEvent(level: ChapterLevel) {
        pool.submit(Runnable {
            if (analyzers == null || Properties.debug_install()) {
                return@Runnable
            }
            analyzers!!.forEach { analyzer -> analyzer.logLevelEvent(level) }
        })
    }
}
