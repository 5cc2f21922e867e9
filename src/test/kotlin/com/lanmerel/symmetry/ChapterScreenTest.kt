/*
 * Opens chapter one's screen from the main menu and checks its difficulty labels and shard prizes.
 * It also checks the twelve classic level buttons, of which only unlocked ones start a game. The
 * inside-out tab stays closed, showing a message, until ten classic levels are completed; then its
 * first level opens in the game screen.
 */
package com.lanmerel.symmetry

import com.lanmerel.symmetry.stage.game.level.ChapterLevel
import com.lanmerel.symmetry.stage.game.level.ChapterManager
import com.lanmerel.symmetry.stage.game.level.LevelReader
import com.lanmerel.symmetry.stage.screen.chapter.ChapterScreen
import com.lanmerel.symmetry.stage.screen.game.GameScreen
import com.lanmerel.symmetry.stage.widget.ShardsIcon
import com.lanmerel.symmetry.stage.screen.ScreenEnum
import com.lanmerel.symmetry.stage.screen.ScreenManager
import com.lanmerel.symmetry.stage.game.level.Chapters
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChapterScreenTest {
    /**
     * The test matches this message exactly, so any change to the wording on screen must be copied
     * here.
     */
    private val closed = "Complete level 10 of the classic mode to open inside out levels"

    @Test
    fun tabsShowLevelsByDifficultyAndOnlyUnlockedOnesOpen() {
        Harness.boot()
        Harness.click(Harness.button("PLAY"))
        Harness.waitUntil { Harness.screen() is ChapterScreen }

        assertTrue(listOf("BEGINNER", "TRAINEE", "ADEPT").all { Harness.hasLabel(it) })
        // Each ShardsIcon holds one label with its prize: 1, 3 and 5, in tab order.
        assertEquals(listOf(1, 3, 5), Harness.all<ShardsIcon>().map { Harness.onGame { it.children.filterIsInstance<com.badlogic.gdx.scenes.scene2d.ui.Label>().single().text.toString().toInt() } })
        assertTrue((1..12).all { Harness.buttonOrNull("$it") != null })

        Harness.click(Harness.button("2"))
        // Level 2 is locked on a fresh boot, so 0.3 seconds after the click the chapter screen is
        // still showing.
        Harness.pass(0.3)
        assertTrue("a locked level is inert", Harness.screen() is ChapterScreen)

        Harness.click(Harness.label("INSIDE OUT"))
        assertTrue(Harness.hasLabel(closed))
        // The closed tab shows no level button "1".
        assertTrue(Harness.buttonOrNull("1") == null)

        // The tenth classic level opens the inside-out levels of chapter one.
        Harness.onGame { (1..10).forEach { ChapterManager.complete(LevelReader.read("cone", "classic", "$it")) } }
        // The chapter screen is shown again, so that it is built from the new completion state.
        Harness.onGame { ScreenManager.showScreen(ScreenEnum.CHAPTER, Chapters.ONE) }
        Harness.click(Harness.label("INSIDE OUT"))
        assertFalse(Harness.hasLabel(closed))
        Harness.click(Harness.button("1"))
        Harness.waitUntil { Harness.screen() is GameScreen }
        assertEquals("cone_insideout_1", (Play.level() as ChapterLevel).id)
    }
}
