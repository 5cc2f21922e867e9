/*
 * Plays the first five levels of chapter one from a fresh boot with auto-next on. It then checks
 * the shards paid, the stored completion, the opening of chapter two and the achievements. It goes
 * on to check that a replay pays nothing, and that with auto-next off the level stays until its
 * next button is clicked. Finally, finishing a chapter's last level returns to the chapter screen.
 */
package com.lanmerel.symmetry

import com.badlogic.gdx.Gdx
import com.lanmerel.symmetry.stage.game.energy.ShardsManager
import com.lanmerel.symmetry.stage.game.level.ChapterManager
import com.lanmerel.symmetry.stage.game.level.Chapters
import com.lanmerel.symmetry.stage.game.level.LevelReader
import com.lanmerel.symmetry.stage.screen.chapter.ChapterScreen
import com.lanmerel.symmetry.stage.widget.CompleteWidget
import com.lanmerel.symmetry.util.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CompletionTest {
    private fun shards() = Harness.onGame { ShardsManager.shards }
    private fun achieved(name: String) = Harness.onGame { Gdx.app.getPreferences("achievements").getBoolean(name, false) }

    @Test
    fun solvingPaysStoresUnlocksAndGoesOn() {
        Harness.boot()
        // The loop's first assert expects this to be cone_1.
        var level = Play.open(1)
        assertFalse(Harness.onGame { ChapterManager.chapterIsUnlocked(Chapters.TWO) })
        for (number in 1..5) {
            assertEquals("cone_$number", level.id)
            Play.solve()
            assertTrue(Harness.all<CompleteWidget>().isNotEmpty())
            // Auto-next waits two seconds before moving on, so ten seconds leaves room to spare.
            Harness.waitUntil(10.0) { Play.level() != level }
            level = Play.level()
        }
        // Prizes: four beginner levels at 1, one trainee level at 3.
        assertEquals(7, shards())
        assertTrue(Harness.onGame { LevelReader.read("cone", "classic", "5").completed })
        // The level reached after five solves, cone_6, is unlocked.
        assertTrue(level.let { it as com.lanmerel.symmetry.stage.game.level.ChapterLevel }.unlocked)
        assertTrue("a third of chapter one opens chapter two", Harness.onGame { ChapterManager.chapterIsUnlocked(Chapters.TWO) })
        assertTrue(achieved("achievementUnlockChapterII"))
        assertTrue(achieved("achievementFirstTry"))
        assertFalse(achieved("achievementYouAreReady"))

        // A replay pays nothing.
        openLevel("cone", "classic", 1)
        Play.solve()
        // completed was already true, so ChapterLevel.complete skips the prize.
        assertEquals(7, shards())

        // Without auto-next the next button leads on.
        Harness.onGame { Settings.autonext(false) }
        level = openLevel("cone", "classic", 6)
        Play.solve()
        // Three seconds outlast the two-second auto-next delay, so still being on cone_6 shows
        // that auto-next is off.
        Harness.pass(3.0)
        assertEquals("cone_6", Play.level().id)
        Harness.click(level.nextLevelButton)
        Harness.waitUntil { Play.level().id == "cone_7" }
        Play.solve()
        assertTrue("the seventh level ends the tutorial", achieved("achievementYouAreReady"))

        // The chapter's last level leads back to the chapter screen.
        Harness.onGame { Settings.autonext(true) }
        openLevel("ctwo", "insideout", 3)
        Play.solve()
        // This level's next is null, so ChapterLevel.show(null) opens the chapter screen instead
        // of a game.
        Harness.waitUntil(10.0) { Harness.screen() is ChapterScreen }
    }
}
