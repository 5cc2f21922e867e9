/*
 * Loads a level description from the game's internal files and builds a ChapterLevel from it. read
 * opens the file and calls the private readers in a fixed order, and each reader consumes its own
 * lines, so the file must follow that same order: section, type, loadFactor, symmetryTypes,
 * symmetries, a comment line, an autoPrompts line, sizeX, sizeY, then the start and result boards.
 * For inside-out levels some start tiles are then locked. The unlocked and completed flags come
 * from two preference stores keyed by the level's simple name.
 */
package com.lanmerel.symmetry.stage.game.level

import com.badlogic.gdx.Gdx
import com.lanmerel.symmetry.stage.game.Board
import com.lanmerel.symmetry.stage.game.InsideoutBoardGenerator
import com.lanmerel.symmetry.stage.game.Symmetry
import com.lanmerel.symmetry.stage.game.Tile
import java.io.BufferedReader

object LevelReader {
    /**
     * Both stores are opened when the object is first used, so Gdx.app must already be set up by
     * then; each maps a level's simple name to a boolean.
     */
    private val COMPLETED_LEVELS_PREF = Gdx.app.getPreferences("completed_levels")
    private val UNLOCKED_LEVELS_PREF = Gdx.app.getPreferences("unlocked_levels")

    /**
     * When readBoard is false, only the header sections are parsed and both boards come back
     * blank, which is enough for listing levels without loading their tiles.
     */
    fun read(chapter: String, mode: String, level: String, readBoard: Boolean = true): ChapterLevel {
        val levelFile = Gdx.files.internal("levels/$chapter/$mode/$level")
        // A missing file fails here with IllegalAccessException before any reader is opened.
        if (!levelFile.exists()) {
            throw IllegalAccessException("level: levels/$chapter/$mode/$level doesn't exist")
        }

        BufferedReader(levelFile.reader()).use {
            // For example, chapter "c1" and level "5" give "c1_5" in classic mode, and
            // "c1_insideout_5" in mode "insideout".
            val simpleName = if (mode == "classic") "${chapter}_$level" else "${chapter}_${mode}_$level"

            val difficulty = readDifficulty(it)
            val type = readType(it)
            // The mode is inferred from the simple name, so only a mode folder whose name is
            // "insideout" yields INSIDE_OUT.
            val gameMode = getGameMode(simpleName)
            val loadFactor = readLoadFactor(it)
            val symTypes = readSymmetryTypes(it)
            val symmetries = readSymmetry(it)
            val comment = readComment(it)
            val autoPrompts = readAutoPrompts(it)

            val sizeX = readSize(it, "sizeX:")
            val sizeY = readSize(it, "sizeY:")

            // The start section must come before the result section, because both are read from
            // the same stream in sequence.
            val startBoard =
                if (readBoard) readBoard(it, "start:", sizeX, sizeY, type, gameMode, loadFactor, symTypes, symmetries)
                else Board(sizeX, sizeY, symmetries, type, loadFactor, symTypes)
            val result =
                if (readBoard) readBoard(it, "result:", sizeX, sizeY, type, gameMode, loadFactor, symTypes, symmetries)
                else Board(sizeX, sizeY, symmetries, type, loadFactor, symTypes)

            // Tiles already matching the result whose reflections don't match the start board get locked
            if (gameMode == GameMode.INSIDE_OUT && readBoard) {
                val toBeLockedTiles = ArrayList<Tile>()
                startBoard.tiles.flatten().forEachIndexed { i, tile ->
                    val row = i / sizeY
                    val col = i % sizeY
                    if (tile.value > 0 && tile.value == result.tiles[row][col].value) {
                        val addedTiles = HashSet<Pair<Pair<Int, Int>, Int>>()
                        val reflectedValues = InsideoutBoardGenerator.generateReflection(
                            row, col, sizeX, sizeY, tile.value, symmetries, type, addedTiles
                        )
                        // The tile itself is skipped, and any other reflected cell whose start
                        // value differs from the reflected value marks this tile for locking.
                        if (reflectedValues.any { s ->
                                !(s.first.first == row && s.first.second == col
                                        || s.second == startBoard.tiles[s.first.first][s.first.second].value)
                            }) {
                            toBeLockedTiles.add(tile)
                        }
                    }
                }
                // Flags are set only after the scan, so every comparison in the loop sees the
                // board as it was read.
                toBeLockedTiles.forEach { tile ->
                    tile.lockedActive = true
                    tile.active = false
                }
            }
            // An unknown chapter name aborts the load with IllegalArgumentException.
            val levelsChapter = Chapters.byValue(chapter) ?: throw IllegalArgumentException("")
            // A level missing from either store counts as locked and not completed.
            val unlocked = UNLOCKED_LEVELS_PREF.getBoolean(simpleName, false)
            val complete = COMPLETED_LEVELS_PREF.getBoolean(simpleName, false)

            return ChapterLevel(
                simpleName,
                levelsChapter,
                difficulty,
                unlocked,
                complete,
                startBoard,
                result,
                comment,
                autoPrompts,
                level,
                gameMode
            )
        }
    }

    private fun getGameMode(level: String) =
        if (level.contains("_insideout_")) GameMode.INSIDE_OUT else GameMode.CLASSIC

    /**
     * This reader always consumes one line; if that line doesn't start with "comment:", it is
     * dropped and the comment is empty. Only the text between the first and second colon is kept,
     * so "comment:a:b" gives "a".
     */
    private fun readComment(reader: BufferedReader): String {
        var str = reader.readLine()
        return if (str.startsWith("comment:")) {
            str.split(":")[1]
        } else ""
    }

    /**
     * Like readComment, it consumes one line either way. toBoolean gives true only for "true" in
     * any letter case, so "autoPrompts:yes" reads as false.
     */
    private fun readAutoPrompts(reader: BufferedReader): Boolean {
        var str = reader.readLine()
        return if (str.startsWith("autoPrompts:")) {
            str.split(":")[1].toBoolean()
        } else false
    }

    /**
     * The header line must match exactly, but the number on the following line may have
     * surrounding spaces.
     */
    private fun readSize(reader: BufferedReader, size: String): Int {
        var str = reader.readLine()
        if (str == size) {
            return reader.readLine().trim().toInt()
        } else {
            throw IllegalStateException("Can't read section $size in line: $str")
        }
    }

    /**
     * The value line must be an exact Difficulty name, or valueOf throws IllegalArgumentException.
     */
    private fun readDifficulty(reader: BufferedReader): Difficulty {
        var str = reader.readLine()
        if (str == "section:") {
            return Difficulty.valueOf(reader.readLine())
        } else {
            throw IllegalStateException("Can't read section header in line: $str")
        }
    }

    private fun readType(reader: BufferedReader): Tile.Type {
        var str = reader.readLine()
        if (str == "type:") {
            return Tile.Type.valueOf(reader.readLine())
        } else {
            throw IllegalStateException("Can't read type header in line: $str")
        }
    }

    private fun readLoadFactor(reader: BufferedReader): Float {
        var str = reader.readLine()
        if (str == "loadFactor:") {
            return reader.readLine().toFloat()
        } else {
            throw IllegalStateException("Can't read loadFactor header in line: $str")
        }
    }

    private fun readSymmetryTypes(reader: BufferedReader): Array<Symmetry.Type> {
        var str = reader.readLine()
        if (str == "symmetryTypes:") {
            // Names are separated by colons on one line, for example "MIRROR:POINT".
            return reader.readLine().split(":").map { Symmetry.Type.valueOf(it) }.toTypedArray()
        } else {
            throw IllegalStateException("Can't read symmetryTypes header in line: $str")
        }
    }

    private fun readSymmetry(reader: BufferedReader): Array<Symmetry> {
        var str = reader.readLine()
        val symmetryList = ArrayList<Symmetry>()
        if (str == "symmetries:") {
            str = reader.readLine().trim()
            // A blank line ends the section. Lines whose first word is neither MIRROR nor POINT
            // are skipped without error.
            while (str != "") {
                str.split(" ").let {
                    when (it[0]) {
                        // A MIRROR line carries four integers after its name, separated by single
                        // spaces.
                        Symmetry.Type.MIRROR.name -> symmetryList.add(
                            Symmetry(
                                Symmetry.Type.MIRROR,
                                it[1].toInt(),
                                it[2].toInt(),
                                it[3].toInt(),
                                it[4].toInt()
                            )
                        )

                        // A POINT line carries two integers after its name.
                        Symmetry.Type.POINT.name -> symmetryList.add(
                            Symmetry(
                                Symmetry.Type.POINT,
                                it[1].toInt(),
                                it[2].toInt()
                            )
                        )

                    }
                }
                str = reader.readLine().trim()
            }
        } else {
            throw IllegalStateException("Can't read symmetries header in line: $str")
        }
        return symmetryList.toTypedArray()
    }

    private fun readBoard(
        reader: BufferedReader,
        header: String,
        sizeX: Int,
        sizeY: Int,
        type: Tile.Type,
        gameMode: GameMode,
        loadFactor: Float,
        symmetryTypes: Array<Symmetry.Type>,
        symmetries: Array<Symmetry>
    ): Board {
        var str = reader.readLine()
        val board = Board(sizeX, sizeY, symmetries, type, loadFactor, symmetryTypes)
        if (str == header) {
            str = reader.readLine().trim()
            var row = 0
            // Each line is one row of colon-separated integers filled from column 0. Rows stop at
            // a blank line or at end of file, which is read as blank.
            while (str != "") {
                str.split(":").forEachIndexed { col, s ->
                    val number = s.toInt()
                    board.tiles[row][col].value = number
                    // In classic mode the empty cells (0) are the active ones. In inside-out mode
                    // the filled cells are active instead.
                    if (gameMode == GameMode.CLASSIC) {
                        board.tiles[row][col].active = number == 0
                    } else if (gameMode == GameMode.INSIDE_OUT) {
                        board.tiles[row][col].active = number != 0
                    }
                }
                row++
                str = reader.readLine()?.trim() ?: ""
            }

        } else {
            throw IllegalStateException("Can't read board header in line: $str")
        }
        return board
    }
}
