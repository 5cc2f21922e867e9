package com.lanmerel.symmetry

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InsideOutPlayTest {
    private fun cells(test: (played: Int, result: Int, active: Boolean) -> Boolean) = Harness.onGame {
        val level = Play.level()
        level.gameBoard.tiles.indices.flatMap { x -> level.gameBoard.tiles[x].indices.map { y -> x to y } }.filter { (x, y) ->
            val tile = level.gameBoard.tiles[x][y]
            test(tile.value, level.resultBoard.tiles[x][y].value, tile.active)
        }
    }

    @Test
    fun tapsRemoveTilesLockedOnesFlashAndWrongRemovalsComeBack() {
        Harness.boot()
        val level = openLevel("cone", "insideout", 1)
        assertEquals(1, level.stepsRemain)

        val (lx, ly) = cells { played, _, active -> played == 0 && !active }.first()
        Play.tap(lx, ly)
        assertTrue(Play.tile(lx, ly).lockedActive)
        Harness.waitUntil(3.0) { !Play.tile(lx, ly).lockedActive }
        assertEquals(0, Play.tile(lx, ly).value)

        val (kx, ky) = cells { played, result, active -> played > 0 && result == played && active }.first()
        Play.tap(kx, ky)
        assertEquals(0, Play.tile(kx, ky).value)
        assertEquals(0, level.stepsRemain)
        Harness.waitUntil(5.0) { Play.tile(kx, ky).value == 1 }
        assertEquals(1, level.stepsRemain)
        assertFalse(level.solved)

        Play.solve()
        assertTrue(level.solved)
    }
}
