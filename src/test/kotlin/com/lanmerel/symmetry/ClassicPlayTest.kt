/*
 * Plays classic levels through real stage input. It checks step counting, placing tiles, removing
 * them by hold-and-drag, and rolling back wrong tiles once the steps run out. It also checks how
 * values cycle on colour and multiform levels. The steps are the result's filled tiles minus the
 * played board's filled tiles, and the on-screen counter is read back as an integer. When the
 * steps reach zero with a tile wrong, updateStepsRemain hands the wrong tiles to
 * selectAndRollbackWrong, which calls it again as each one is removed.
 */
package com.lanmerel.symmetry

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.math.Vector2
import com.lanmerel.symmetry.stage.screen.BaseScreen
import com.lanmerel.symmetry.stage.widget.AutoRefreshLabel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ClassicPlayTest {
    /**
     * The steps counter is the only AutoRefreshLabel on the stage, and its text must parse as a
     * whole number.
     */
    private fun stepsShown() = Harness.onGame { Harness.find<AutoRefreshLabel>().text.toString().toInt() }

    /**
     * Presses the tile's centre, holds for 300 ms of real time, then drags one pixel right and
     * lifts; the test expects this to clear the tile.
     */
    private fun holdAndDrag(x: Int, y: Int) {
        val tile = Play.tile(x, y)
        // Stage.touchDown takes screen pixels, so the tile's centre is mapped from local to stage
        // to screen coordinates.
        val point = Harness.onGame { tile.stage.stageToScreenCoordinates(tile.localToStageCoordinates(Vector2(tile.width / 2, tile.height / 2))) }
        Harness.onGame { tile.stage.touchDown(point.x.toInt(), point.y.toInt(), 0, 0) }
        Thread.sleep(300)
        Harness.onGame {
            tile.stage.touchDragged(point.x.toInt() + 1, point.y.toInt(), 0)
            tile.stage.touchUp(point.x.toInt() + 1, point.y.toInt(), 0, 0)
        }
    }

    @Test
    fun tapsPlaceTilesStepsCountDownAndWrongTilesRollBack() {
        Harness.bootOnce()
        val level = openLevel("cone", "classic", 6)
        // Level 6 has three more filled tiles in its result than in its start.
        val steps = level.stepsRemain
        assertEquals(3, steps)
        Harness.waitUntil { stepsShown() == steps }

        val (wx, wy) = Play.spareCells().first()
        Play.tap(wx, wy)
        assertEquals(1, Play.tile(wx, wy).value)
        // A tap on an empty spare cell places value 1, and the count falls by one.
        Harness.waitUntil { stepsShown() == steps - 1 }

        holdAndDrag(wx, wy)
        assertEquals(0, Play.tile(wx, wy).value)
        // countSteps recounts both boards, so removing the tile brings the count back to three.
        assertEquals(steps, level.stepsRemain)

        // Fill all steps, one of them wrong: no more tile goes down, and the wrong one is removed.
        Play.tap(wx, wy)
        // Leaves out the re-placed wrong tile and the first of the other listed cells, then taps
        // the rest; the assert below requires this to bring the steps to zero.
        Play.wrongCells().filter { it != wx to wy }.drop(1).forEach { (x, y) -> Play.tap(x, y) }
        assertEquals(0, level.stepsRemain)
        val (sx, sy) = Play.spareCells().first()
        Play.tap(sx, sy)
        // At zero steps, a tap on another spare cell places nothing.
        assertEquals(0, Play.tile(sx, sy).value)
        Harness.waitUntil(5.0) { Play.tile(wx, wy).value == 0 }
        // The rollback clears the wrong tile within five seconds; this raises the steps to one,
        // for the cell left out, and the level stays unsolved.
        assertEquals(1, level.stepsRemain)
        assertFalse(level.solved)

        Play.solve()
        assertTrue(level.solved)
    }

    @Test
    fun aTileSetRightWhileItShakesKeepsTheSolvedBoard() {
        Harness.bootOnce()
        val level = openLevel("cthree", "classic", 1)
        // Picks an empty cell whose result value is above 1, so a single tap, which gives 1, sets
        // it wrong.
        val last = Play.cells { played, result -> played.value == 0 && result > 1 }.first()
        val tile = Play.tile(last.first, last.second)
        // Records the tile's position before play, to check that its shaking leaves it back in its
        // grid slot.
        val home = Harness.onGame { tile.x to tile.y }
        Play.solve(leftOut = last)
        Play.tap(last.first, last.second)
        assertFalse("one tap gives a wrong colour, queued to roll back", level.solved)
        // Solves while the tile still shakes; updateStepsRemain prompts on shaking tiles and then
        // clears the prompt, which should reset them.
        Play.solve()
        assertTrue(level.solved)
        Harness.pass(1.5)
        assertEquals(listOf<Pair<Int, Int>>(), Play.wrongCells())
        assertEquals(0, level.stepsRemain)
        assertEquals(home, Harness.onGame { tile.x to tile.y })
    }

    @Test
    fun colourAndMultiformTapsCycleValues() {
        Harness.bootOnce()
        openLevel("cthree", "classic", 1)
        val (cx, cy) = Play.spareCells().first()
        // Colour tiles cycle 1, 2, 3 and then back to empty.
        assertEquals(listOf(1, 2, 3, 0), (1..4).map { Play.tap(cx, cy); Play.tile(cx, cy).value })
        // A tinted tile hands the batch back in the colour it found.
        Play.tap(cx, cy)
        Play.tap(cx, cy)
        // The batch is set to white before the tile draws, and its colour is copied before end(),
        // so the check sees what draw left behind.
        assertEquals(Color.WHITE, Harness.onGame {
            val batch = BaseScreen.SPRITE_BATCH
            batch.begin()
            batch.color = Color.WHITE
            Play.tile(cx, cy).draw(batch, 1f)
            batch.color.cpy().also { batch.end() }
        })

        openLevel("cfour", "classic", 1)
        val (mx, my) = Play.spareCells().first()
        // Multiform tiles cycle through five values before returning to empty.
        assertEquals(listOf(1, 2, 3, 4, 5, 0), (1..6).map { Play.tap(mx, my); Play.tile(mx, my).value })
    }
}
