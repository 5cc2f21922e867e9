/*
 * Checks what the statistics layer sends to Firebase Analytics under Robolectric, read back from
 * the log under the FirebaseAnalytics tag. Game events arrive lowercased and in order, and level
 * completions go out only for some level numbers. A debug install mode stops all of it. Each
 * events() call drains the statistics pool first and then re-reads the whole log.
 */
package com.lanmerel.symmetry

import com.lanmerel.symmetry.analytic.FirebaseAnalyzer
import com.lanmerel.symmetry.stage.game.level.ChapterLevel
import com.lanmerel.symmetry.stage.game.level.ChapterManager
import com.lanmerel.symmetry.stage.game.level.LevelReader
import com.lanmerel.symmetry.util.Properties
import com.lanmerel.symmetry.util.StatisticAnalyzer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    private fun events(): List<String> {
        StatisticAnalyzer.pool.submit { }.get(5, TimeUnit.SECONDS)
        return ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }
    }

    /**
     * Copies a level under a new id, unlocked and not completed; its level name is the part after
     * the last underscore, e.g. "cone_15" gives "15" and "cone_x" gives "x".
     */
    private fun renamed(level: ChapterLevel, id: String) = ChapterLevel(id, level.chapter, level.difficulty, true, false,
        level.startBoard, level.resultBoard, "", false, id.substringAfterLast('_'), level.gameMode)

    @Test
    fun eventsReachFirebaseLowercasedInOrderUnlessDebug() {
        val activity = Harness.boot()
        openLevel("cone", "classic", 5)
        Harness.click(signed("RETRY"))
        assertTrue(events().containsAll(listOf("new_game cone_5", "game_retry cone_5")))
        // Opening the level logs new_game, so it must come before the game_retry from the click.
        assertTrue(events().indexOf("new_game cone_5") < events().indexOf("game_retry cone_5"))

        // Completions go out, as they are named, for the first ten levels and every fifth after.
        Harness.onGame {
            ChapterManager.complete(LevelReader.read("cone", "classic", "10"))
            ChapterManager.complete(LevelReader.read("cone", "classic", "11"))
        }
        // Level 10 is among the first ten, so it is logged; level 11 is neither among them nor a
        // multiple of five.
        assertTrue(events().contains("COMPLETE_LEVELcone_10 COMPLETE_LEVELcone_10"))
        assertTrue(events().none { it.startsWith("COMPLETE_LEVELcone_11") })
        val analyzer = FirebaseAnalyzer.getInstance(activity)
        val level = Harness.onGame { LevelReader.read("cone", "classic", "12") }
        // Calling the analyzer directly with renamed copies tests the number rule alone: 15 is
        // logged, 16 is not, and x has no number.
        analyzer.logLevelEvent(renamed(level, "cone_15"))
        analyzer.logLevelEvent(renamed(level, "cone_16"))
        analyzer.logLevelEvent(renamed(level, "cone_x"))
        assertTrue(events().contains("COMPLETE_LEVELcone_15 COMPLETE_LEVELcone_15"))
        assertTrue(events().none { it.startsWith("COMPLETE_LEVELcone_16") || it.contains("cone_x") })

        val before = events().size
        // From here on the install mode is debug, so both a direct event and a completion must
        // leave the log size unchanged.
        Properties.props.put("install_mode", "debug")
        StatisticAnalyzer.logEvent("NEW_GAME", "debug")
        Harness.onGame { ChapterManager.complete(LevelReader.read("cone", "classic", "1")) }
        assertEquals("a debug install sends nothing", before, events().size)
    }
}
