/*
 * Walks one game through retry, both kinds of skip and the pause menu. Two wrong taps change the
 * board, and RETRY restores the starting values and the step budget. With the skip widget on, SKIP
 * goes through the widget and a rewarded ad to ctwo_2. With the widget switched off, it jumps
 * straight to ctwo_3. The pause widget either resumes the game or exits to the main menu, which
 * then shows chapter TWO.
 */
package com.lanmerel.symmetry

import com.lanmerel.symmetry.stage.game.level.ChapterLevel
import com.lanmerel.symmetry.stage.game.level.Chapters
import com.lanmerel.symmetry.stage.screen.game.PauseWidget
import com.lanmerel.symmetry.stage.screen.mainmenu.ChapterWidget
import com.lanmerel.symmetry.stage.screen.mainmenu.MainMenuScreen
import com.lanmerel.symmetry.stage.widget.SkipLevelWidget
import com.lanmerel.symmetry.util.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RetrySkipPauseTest {
    @Test
    fun retryRestoresSkipMovesOnAndPauseLeadsOut() {
        Harness.boot()
        val level = openLevel("ctwo", "classic", 1)
        val start = Play.values()
        Play.wrongCells().take(2).forEach { (x, y) -> Play.tap(x, y) }
        assertNotEquals(start, Play.values())
        Harness.click(signed("RETRY"))
        assertEquals(start, Play.values())
        // Retry also restores the step budget, and ctwo level 1 starts with 7 steps.
        assertEquals(7, level.stepsRemain)

        // Skip: the skip widget, then the rewarded ad, then the next level, unlocked.
        Harness.waitUntil { Harness.shown(signed("SKIP")) }
        Harness.click(signed("SKIP"))
        // The widget must be up before its own SKIP button is looked up by label.
        Harness.find<SkipLevelWidget>()
        Harness.click(Harness.button("SKIP"))
        Harness.waitUntil { Play.level().id == "ctwo_2" }
        assertTrue((Play.level() as ChapterLevel).unlocked)

        // With the widget switched off the skip goes straight on.
        Harness.onGame { Settings.showSkipWidget(false) }
        Harness.waitUntil { Harness.shown(signed("SKIP")) }
        Harness.click(signed("SKIP"))
        Harness.waitUntil { Play.level().id == "ctwo_3" }

        Harness.click(signed("PAUSE"))
        Harness.find<PauseWidget>()
        assertTrue(Harness.hasLabel("SETTINGS"))
        Harness.click(Harness.button("RESUME"))
        // Resume removes the widget from the stage rather than hiding it, so none is left to find.
        Harness.waitUntil { Harness.all<PauseWidget>().isEmpty() }

        Harness.click(signed("PAUSE"))
        Harness.click(Harness.button("EXIT GAME"))
        Harness.waitUntil { Harness.screen() is MainMenuScreen && Harness.actors().any { it is ChapterWidget } }
        // The menu opens on the chapter of the level just left.
        assertEquals(Chapters.TWO, Harness.find<ChapterWidget>().chapter)
    }
}
