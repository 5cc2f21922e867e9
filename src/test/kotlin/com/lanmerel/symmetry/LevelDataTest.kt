/*
 * Reads every level file under the levels directory through LevelReader and checks the result
 * against the file's own sizeX and sizeY headers, the mode named by its folder, and a positive
 * step count. It also checks the tile types that the chapters cthree and cfour use, and checks
 * that a file without a type header fails with a precise message. The malformed file is written
 * into the shipped tree and removed in a finally block.
 */
package com.lanmerel.symmetry

import com.lanmerel.symmetry.stage.game.Tile
import com.lanmerel.symmetry.stage.game.level.GameMode
import com.lanmerel.symmetry.stage.game.level.LevelReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LevelDataTest {
    @Test
    fun everyShippedLevelReadsAndAMalformedOneFails() {
        Harness.boot()
        val files = File("levels").walk().filter { it.isFile }.toList()
        assertTrue(files.size >= 40)
        val types = mutableMapOf<String, MutableSet<Tile.Type>>()
        for (file in files) {
            // Paths run levels/chapter/mode/number, and drop(1) removes "levels"; any deeper parts
            // beyond three are ignored by the destructuring.
            val (chapter, mode, number) = file.path.split(File.separator).drop(1)
            val lines = file.readLines()
            val level = Harness.onGame { LevelReader.read(chapter, mode, number) }
            // Each header's value sits on the line after it.
            val sizeX = lines[lines.indexOf("sizeX:") + 1].toInt()
            val sizeY = lines[lines.indexOf("sizeY:") + 1].toInt()
            for (board in listOf(level.startBoard, level.resultBoard)) {
                assertEquals(sizeX, board.tiles.size)
                assertTrue(board.tiles.all { it.size == sizeY })
            }
            // A level whose start and result values match would already be solved; the path serves
            // as the failure message.
            assertNotEquals(file.path, level.startBoard.tiles.flatten().map { it.value }, level.resultBoard.tiles.flatten().map { it.value })
            assertEquals(if (mode == "classic") GameMode.CLASSIC else GameMode.INSIDE_OUT, level.gameMode)
            assertTrue(level.stepsRemain > 0)
            types.getOrPut(chapter) { mutableSetOf() } += level.startBoard.type
        }
        assertEquals(setOf(Tile.Type.COLOR), types["cthree"])
        assertEquals(setOf(Tile.Type.MULTIFORM), types["cfour"])

        val broken = File("levels/cone/classic/99")
        try {
            // The file has section and loadFactor lines but no type header, so the reader fails on
            // the loadFactor line.
            broken.writeText("section:\nBEGINNER\nloadFactor:\n0.2\n")
            val error = assertThrows(IllegalStateException::class.java) { Harness.onGame { LevelReader.read("cone", "classic", "99") } }
            assertEquals("Can't read type header in line: loadFactor:", error.message)
        } finally {
            broken.delete()
        }
    }
}
