/*
 * Plays the first inside-out level of chapter cone, which allows a single step. Tapping an empty,
 * inactive tile only flashes it locked. Removing a correct tile spends the step, and the tile then
 * comes back with the step returned. Solving from the result board finishes the level.
 */
package com.lanmerel.symmetry

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InsideOutPlayTest {
    @Test
    fun tapsRemoveTilesLockedOnesFlashAndWrongRemovalsComeBack() {
        Harness.boot()
        val level = openLevel("cone", "insideout", 1)
        assertEquals(1, level.stepsRemain)

        val (lx, ly) = Play.cells { played, _ -> played.value == 0 && !played.active }.first()
        Play.tap(lx, ly)
        assertTrue(Play.tile(lx, ly).lockedActive)
        Harness.waitUntil(3.0) { !Play.tile(lx, ly).lockedActive }
        assertEquals(0, Play.tile(lx, ly).value)

        // A tile that is filled, active and equal to the result is a wrong removal: its value
        // drops to 0 and stepsRemain drops to 0, until the tile returns as 1 within 5 s.
        val (kx, ky) = Play.cells { played, result -> played.value > 0 && result == played.value && played.active }.first()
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
