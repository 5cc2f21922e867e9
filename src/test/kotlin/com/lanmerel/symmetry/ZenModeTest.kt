/*
 * Unlocks zen mode by completing the first seven levels of chapter one, then starts a beginner
 * classic zen game and plays six games in a row. Each solved game pays one shard and gives way to
 * the next ZenLevel, whose gamesPlayed counts up. The board size of every game is recorded to show
 * when the board grows.
 */
package com.lanmerel.symmetry

import com.lanmerel.symmetry.stage.game.energy.ShardsManager
import com.lanmerel.symmetry.stage.game.level.ChapterManager
import com.lanmerel.symmetry.stage.game.level.GameMode
import com.lanmerel.symmetry.stage.game.level.LevelReader
import com.lanmerel.symmetry.stage.game.level.ZenLevel
import com.lanmerel.symmetry.stage.screen.ScreenEnum
import com.lanmerel.symmetry.stage.screen.ScreenManager
import com.lanmerel.symmetry.stage.screen.game.GameScreen
import com.lanmerel.symmetry.stage.widget.RateWidget
import com.lanmerel.symmetry.stage.widget.ZenModeWidget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ZenModeTest {
    @Test
    fun afterTheTutorialZenLevelsFollowEachOtherAndGrow() {
        Harness.boot()
        // On a fresh start the zen button is absent; it appears only after the chapter-one levels
        // are complete.
        assertTrue(Harness.buttonOrNull("ZEN MODE") == null)
        Harness.onGame {
            (1..7).forEach { ChapterManager.complete(LevelReader.read("cone", "classic", "$it")) }
            ScreenManager.showScreen(ScreenEnum.MAIN_MENU)
        }
        Harness.waitUntil { Harness.buttonOrNull("ZEN MODE") != null }
        // A rate prompt may cover the menu at this point, so it is dismissed when present.
        if (Harness.all<RateWidget>().isNotEmpty()) Harness.click(Harness.button("NO"))

        Harness.click(Harness.button("ZEN MODE"))
        Harness.find<ZenModeWidget>()
        Harness.click(Harness.label("INSIDE OUT"))
        // Both modes are clicked, and the last choice, CLASSIC, is the mode the game starts with.
        Harness.click(Harness.label("CLASSIC"))
        Harness.click(Harness.button("BEGINNER"))
        Harness.waitUntil { Harness.screen() is GameScreen }

        val sizes = mutableListOf<Pair<Int, Int>>()
        var level = Play.level() as ZenLevel
        assertEquals(GameMode.CLASSIC, level.gameMode)
        for (game in 1..6) {
            sizes += level.startBoard.sizeX to level.startBoard.sizeY
            assertEquals(game, level.gamesPlayed)
            val shards = Harness.onGame { ShardsManager.shards }
            Play.solve()
            // Each solved zen game adds exactly one shard.
            assertEquals(shards + 1, Harness.onGame { ShardsManager.shards })
            Harness.waitUntil(10.0) { Play.level() != level }
            // After 64 draws the generator keeps its last board, which may need no step and take no
            // tap: the solved level draws again, as its autonext did.
            while (Play.wrongCells().isEmpty()) {
                val drawn = Play.level()
                Harness.onGame { level.nextLevel(false) }
                Harness.waitUntil(10.0) { Play.level() != drawn }
            }
            level = Play.level() as ZenLevel
        }
        // The board grows after every fifth game: the smaller side first.
        assertEquals(List(5) { 6 to 5 } + (6 to 6), sizes)
        // By the sixth game, the board is drawn with two symmetries.
        assertEquals(2, level.startBoard.symmetries.size)
    }
}
