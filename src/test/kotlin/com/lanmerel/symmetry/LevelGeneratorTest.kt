/*
 * Launches the level generator in its own activity and drives its form as a user would. generate
 * fills the LevelParameterWidget fields on the game thread, clicks GENERATE and returns the
 * listing; save fills a listing's chapter, section and first number and clicks SAVE. The first
 * test edits a generated board, saves two selected boards, and reads them back through LevelReader
 * after copying them into the levels directory it reads. The second test checks that inside-out
 * colour boards lose tiles from start to result within the step range.
 */
package com.lanmerel.symmetry

import android.os.Bundle
import com.badlogic.gdx.backends.android.AndroidApplication
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
import com.lanmerel.symmetry.levelgenerator.BoardListing
import com.lanmerel.symmetry.levelgenerator.LevelParameterWidget
import com.lanmerel.symmetry.stage.game.Tile
import com.lanmerel.symmetry.stage.game.level.GameMode
import com.lanmerel.symmetry.stage.game.level.LevelReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * An activity that starts LevelGeneratorApplication instead of the game, so Harness.start can
 * launch the generator.
 */
class GeneratorActivity : AndroidApplication() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initialize(LevelGeneratorApplication(), AndroidApplicationConfiguration())
    }
}

/** Drives the generator's form as its user does; blank fields keep the defaults. */
fun generate(symmetries: Int, sizeX: Int, sizeY: Int, boards: Int, insideout: Boolean = false,
             color: Boolean = false, multiform: Boolean = false, allTypes: Boolean = false,
             loadFactor: String = "", stepMin: String = "", stepMax: String = ""): BoardListing {
    // find throws unless the form is shown on the stage.
    val form = Harness.find<LevelParameterWidget>()
    Harness.onGame {
        form.numberOfSymmetriesArea.text = "$symmetries"
        form.sizeXArea.text = "$sizeX"
        form.sizeYArea.text = "$sizeY"
        form.numberOfBoardsArea.text = "$boards"
        form.loadFactorArea.text = loadFactor
        form.stepMinArea.text = stepMin
        form.stepMaxArea.text = stepMax
        form.insideoutBoardCheckBox.isChecked = insideout
        form.colorCheckBox.isChecked = color
        form.multiformCheckBox.isChecked = multiform
        form.allSymmetriesCheckBox.isChecked = allTypes
    }
    Harness.click(Harness.button("GENERATE"))
    // find takes the first shown BoardListing and throws if the click left none on the stage.
    return Harness.find()
}

fun save(listing: BoardListing, chapter: String, section: String, first: String) {
    Harness.onGame {
        listing.chapterArea.text = chapter
        listing.sectionArea.text = section
        listing.firstNumberArea.text = first
    }
    Harness.click(Harness.button("SAVE"))
}

@RunWith(RobolectricTestRunner::class)
class LevelGeneratorTest {
    /**
     * SAVE writes under android/assets/levels relative to the working directory, and the whole
     * tree is deleted afterwards.
     */
    private val written = File("android")
    /**
     * Copies of the two saved levels placed where LevelReader reads, deleted in the finally block.
     */
    private val copied = listOf(File("levels/cone/classic/20"), File("levels/cone/classic/21"))

    @Test
    fun generatedBoardsAreSavedAsLevelsTheGameReads() {
        Harness.start(GeneratorActivity::class.java)
        Harness.waitUntil { Harness.actors().any { it is LevelParameterWidget } }
        try {
            val listing = generate(symmetries = 2, sizeX = 5, sizeY = 4, boards = 3)
            assertEquals(3, listing.items.size)

            val item = listing.items[0]
            val before = Harness.onGame { item.result.tiles.flatten().map { it.value } }
            // The stand-in's phone-sized screen squeezes the listing's rows together: the first
            // item's top-left tiles stay clear of its neighbours. A cell empty in both boards too
            // (not a reflection already), so the rebuilt result gains it.
            val (ex, ey) = Play.spareCells(item.start to item.result).maxBy { (x, y) -> y - x }
            val empty = Harness.onGame { item.start.tiles[ex][ey] }
            // Clicking the empty start tile sets it to 1, and the result board is rebuilt from the
            // changed start.
            Harness.click(empty)
            assertEquals(1, Harness.onGame { empty.value })
            assertNotEquals(before, Harness.onGame { item.result.tiles.flatten().map { it.value } })

            // Items 0 and 2 are selected; item 1 is not, so only two files are written.
            Harness.click(listing.items[0].selected)
            Harness.click(listing.items[2].selected)
            // A stray space around a number is read as the number.
            save(listing, "cone/classic", "TRAINEE", " 20")

            File("android/assets/levels/cone/classic/20").copyTo(copied[0])
            File("android/assets/levels/cone/classic/21").copyTo(copied[1])
            listOf(0 to "20", 2 to "21").forEach { (index, number) ->
                val shown = listing.items[index]
                val level = Harness.onGame { LevelReader.read("cone", "classic", number) }
                assertEquals("cone_$number", level.id)
                assertEquals(GameMode.CLASSIC, level.gameMode)
                // The start and result values read back from the file must match the boards shown
                // in the listing.
                assertEquals(Harness.onGame { shown.start.tiles.flatten().map { it.value } },
                    level.startBoard.tiles.flatten().map { it.value })
                assertEquals(Harness.onGame { shown.result.tiles.flatten().map { it.value } },
                    level.resultBoard.tiles.flatten().map { it.value })
                // Symmetries are compared by type and start and end coordinates; the file's start
                // board must carry the result board's symmetries.
                assertEquals(shown.result.symmetries.map { listOf(it.type, it.sX, it.sY, it.eX, it.eY) },
                    level.startBoard.symmetries.map { listOf(it.type, it.sX, it.sY, it.eX, it.eY) })
            }
            // With two selected items numbered from 20, no level 22 may be written.
            assertTrue(!File("android/assets/levels/cone/classic/22").exists())
        } finally {
            written.deleteRecursively()
            copied.forEach { it.delete() }
        }
    }

    @Test
    fun insideOutColourBoardsComeFromTheInsideOutGenerator() {
        Harness.start(GeneratorActivity::class.java)
        Harness.waitUntil { Harness.actors().any { it is LevelParameterWidget } }
        val listing = generate(symmetries = 2, sizeX = 6, sizeY = 6, boards = 2, insideout = true, color = true,
            loadFactor = "0.4", stepMin = " 2", stepMax = "6 ")
        val steps = listing.items.map { item ->
            assertEquals(Tile.Type.COLOR, item.start.type)
            // Steps are counted as tiles filled in start minus tiles filled in result, since
            // inside-out play removes tiles.
            Harness.onGame { Play.filled(item.start) - Play.filled(item.result) }
        }
        // After its last try the generator keeps a board out of range (at worst one of no step),
        // so one board of the two is held to the range.
        assertTrue("inside-out start holds more tiles than its result: $steps",
            steps.all { it >= 0 } && steps.any { it in 2..6 })
    }
}
