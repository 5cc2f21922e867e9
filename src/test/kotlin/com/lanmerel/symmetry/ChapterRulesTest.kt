/*
 * Checks ChapterManager's progression rules on the game thread. Completing a level unlocks and
 * returns the next one, and a replay counts once. Ten classic completions in chapter one open both
 * modes of chapter two, end the tutorial and set the beginner achievement. The chapter's last
 * level has no successor.
 */
package com.lanmerel.symmetry

import com.badlogic.gdx.Gdx
import com.lanmerel.symmetry.stage.game.level.ChapterManager
import com.lanmerel.symmetry.stage.game.level.Chapters
import com.lanmerel.symmetry.stage.game.level.LevelReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChapterRulesTest {
    @Test
    fun chapterManagerUnlocksNextLevelsChaptersAndInsideOut() {
        Harness.boot()
        Harness.onGame {
            val chapter = ChapterManager.getChapter("cone")
            // On a fresh boot, five completions stand between the player and chapter two.
            assertEquals(5, ChapterManager.levelsRemainToUnlockChapter(chapter))
            val next = ChapterManager.complete(LevelReader.read("cone", "classic", "1"))!!
            assertEquals("cone_2", next.id)
            assertTrue(next.unlocked)
            assertEquals(1, ChapterManager.completed())
            ChapterManager.complete(LevelReader.read("cone", "classic", "1"))
            assertEquals("a replay counts once", 1, ChapterManager.completed())

            (2..10).forEach { ChapterManager.complete(LevelReader.read("cone", "classic", "$it")) }
            assertTrue(ChapterManager.chapterIsUnlocked(Chapters.TWO))
            assertTrue(LevelReader.read("ctwo", "classic", "1").unlocked)
            assertTrue(LevelReader.read("ctwo", "insideout", "1").unlocked)
            assertTrue(ChapterManager.tutorialIsCompleted())
            assertEquals(10, ChapterManager.completedUnique())
            assertTrue(Gdx.app.getPreferences("achievements").getBoolean("achievementSymmetryBeginner", false))

            val last = ChapterManager.getChapter("cone").levels.last()
            // Chapter lists put inside-out levels after classic ones, so the last entry is
            // inside-out level 3, and Chapter.next returns null for it.
            assertEquals("cone_insideout_3", last.id)
            assertEquals(null, ChapterManager.getChapter("cone").next(last))
        }
    }
}
