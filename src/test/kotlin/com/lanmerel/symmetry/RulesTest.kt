/*
 * Checks game rules directly rather than through the screens: how symmetries map cells, that both
 * board generators keep to the step range asked for, how the daily shard bonus and shard spending
 * behave, and when achievements are stored. Every test except the first boots the game once with
 * bootOnce and runs its checks inside Harness.onGame. The shard and achievement tests read and
 * write the named preference files directly, to set up days and check stored flags.
 */
package com.lanmerel.symmetry

import com.badlogic.gdx.Gdx
import com.lanmerel.symmetry.achievement.Achievement
import com.lanmerel.symmetry.achievement.AchievementManager
import com.lanmerel.symmetry.stage.game.BoardGenerator
import com.lanmerel.symmetry.stage.game.InsideoutBoardGenerator
import com.lanmerel.symmetry.stage.game.Symmetry
import com.lanmerel.symmetry.stage.game.energy.ShardsManager
import com.lanmerel.symmetry.stage.game.level.ChapterManager
import com.lanmerel.symmetry.stage.game.level.Chapters
import com.lanmerel.symmetry.stage.game.level.GameMode
import com.lanmerel.symmetry.stage.game.level.LevelParams
import com.lanmerel.symmetry.stage.game.level.LevelReader
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @Test
    fun symmetriesReflectAcrossTheirLineOrPoint() {
        // The line runs along x = 3 from y = 1 to y = 4. The expected cells fit x' = 2·3 − 1 − x,
        // so column 3 maps to 2 and column 0 maps to 5, which puts the line between columns 2 and
        // 3.
        val vertical = Symmetry(Symmetry.Type.MIRROR, 3, 1, 3, 4)
        assertArrayEquals(arrayOf(2, 2), vertical.reflect(3, 2))
        assertArrayEquals(arrayOf(5, 3), vertical.reflect(0, 3))
        // Row 4 lies past the rows 1 to 3 that the line covers, so the cell has no image.
        assertNull("outside the line's span", vertical.reflect(1, 4))
        val horizontal = Symmetry(Symmetry.Type.MIRROR, 0, 2, 4, 2)
        // The same rule applies across y = 2: row 3 maps to 2·2 − 1 − 3 = 0, and the column stays
        // 1.
        assertArrayEquals(arrayOf(1, 0), horizontal.reflect(1, 3))
        // A point reflects both coordinates: (1, 1) about (2, 2) gives (2·2 − 1 − 1, 2·2 − 1 − 1)
        // = (2, 2).
        assertArrayEquals(arrayOf(2, 2), Symmetry(Symmetry.Type.POINT, 2, 2).reflect(1, 1))
    }

    @Test
    fun generatorsKeepTheirStepRanges() {
        Harness.bootOnce()
        Harness.onGame {
            repeat(5) {
                val classic = BoardGenerator.generate(LevelParams(Chapters.TWO, 6, 6, 0.25f, numberOfSymmetries = 2, stepsFrom = 4, stepTo = 9))
                // Classic boards come as the start board and then the result board, and the result
                // holds between 4 and 9 more filled tiles than the start.
                assertTrue(Play.filled(classic[1]) - Play.filled(classic[0]) in 4..9)
                val insideOut = InsideoutBoardGenerator.generate(LevelParams(Chapters.THREE, 6, 6, 0.3f, numberOfSymmetries = 2,
                    stepsFrom = 2, stepTo = 5, gameMode = GameMode.INSIDE_OUT))
                // Inside-out runs the other way: the start board holds 2 to 5 more filled tiles
                // than the result, and the start board is of the COLOR type.
                assertTrue(Play.filled(insideOut[0]) - Play.filled(insideOut[1]) in 2..5)
                assertEquals(com.lanmerel.symmetry.stage.game.Tile.Type.COLOR, insideOut[0].type)
            }
            // A try stops at its drawn step count, so even the last try, kept as it comes, stays under the top.
            repeat(500) {
                val last = InsideoutBoardGenerator.generate(LevelParams(Chapters.THREE, 6, 6, 0.4f, numberOfSymmetries = 2,
                    symmetries = Symmetry.Type.values(), stepsFrom = 2, stepTo = 6, gameMode = GameMode.INSIDE_OUT), tries = 33)
                // Only the upper bound, 6, is asserted for these draws.
                assertTrue(Play.filled(last[0]) - Play.filled(last[1]) <= 6)
            }
        }
    }

    @Test
    fun dailyShardsFollowTheDaySequenceAndSpendingNeedsEnough() {
        Harness.bootOnce()
        Harness.onGame {
            val prefs = Gdx.app.getPreferences("shards")
            val day = 24L * 60 * 60 * 1000
            // Moving the last claim one day back, with the sequence at 2, makes this call the next
            // day of a run.
            prefs.putLong("timestamp", System.currentTimeMillis() - day).putLong("day_seq_value", 2).flush()
            // The reward is priced for the day the sequence moves on to: the third day in a row pays 55.
            assertEquals(55, ShardsManager.updateDailyShardsBonus())
            assertEquals(3L, ShardsManager.shardDaySeq)
            // Three days back breaks the run, so the sequence restarts at 1 and pays the day-one
            // amount of 25.
            prefs.putLong("timestamp", System.currentTimeMillis() - 3 * day).flush()
            assertEquals("a gap starts again", 25, ShardsManager.updateDailyShardsBonus())
            assertEquals(1L, ShardsManager.shardDaySeq)
            prefs.putLong("day_seq_value", 9).flush()
            // Storing a sequence of 9 by itself does not change the price; shardBonusValue still
            // reads 25.
            assertEquals(25, ShardsManager.shardBonusValue)

            // Sets the balance to exactly 100, whatever earlier checks left behind.
            ShardsManager.addShards(100 - ShardsManager.shards)
            var outcome = ""
            // useShards runs exactly one of its callbacks. It runs the second when the price
            // exceeds the balance, leaving 100. It runs the first after taking the price, so 100 −
            // 60 leaves 40.
            ShardsManager.useShards({ outcome = "bought" }, { outcome = "refused" }, 150)
            assertEquals("refused", outcome)
            assertEquals(100, ShardsManager.shards)
            ShardsManager.useShards({ outcome = "bought" }, { outcome = "refused" }, 60)
            assertEquals("bought", outcome)
            assertEquals(40, ShardsManager.shards)
        }
    }

    @Test
    fun achievementsFollowLevelCountsAndChapters() {
        Harness.bootOnce()
        Harness.onGame {
            val prefs = Gdx.app.getPreferences("achievements")
            // Each achievement is stored under its name as a boolean in the achievements
            // preferences; 30 levels reach two of the three checked here.
            AchievementManager.checkLevelAchievements(30)
            assertTrue(prefs.getBoolean(Achievement.achievementSymmetryDisciple.name, false))
            assertTrue(prefs.getBoolean(Achievement.achievementSymmetryBeginner.name, false))
            assertFalse(prefs.getBoolean(Achievement.achievementSymmetryConnoisseur.name, false))

            val chapter = ChapterManager.getChapter("ctwo")
            // Checked before any ctwo level is complete, the chapter achievement is not granted.
            // Completing levels 1 to 6 grants it, without touching the inside-out one.
            AchievementManager.checkChapterClassicCompleteAchievements(chapter)
            assertFalse(prefs.getBoolean(Achievement.achievementCompleteClassicChapterII.name, false))
            (1..6).forEach { ChapterManager.complete(LevelReader.read("ctwo", "classic", "$it")) }
            assertTrue(prefs.getBoolean(Achievement.achievementCompleteClassicChapterII.name, false))
            assertFalse(prefs.getBoolean(Achievement.achievementCompleteInsideOutChapterII.name, false))
            assertEquals("GPGS", de.golfgl.gdxgamesvcs.IGameServiceClient.GS_GOOGLEPLAYGAMES_ID)
            // byGgsId maps a service id back to its achievement, here for the Google Play Games
            // id.
            assertEquals(Achievement.achievementZenMode, Achievement.byGgsId(Achievement.achievementZenMode.id("GPGS"), "GPGS"))
        }
    }
}
