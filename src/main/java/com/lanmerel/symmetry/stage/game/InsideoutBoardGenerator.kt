/*
 * Builds a pair of boards for one level: a start board and a second board that only ever receives
 * values consistent with the chosen symmetries. generate first picks random symmetries, then fills
 * random empty cells and their reflections on both boards until the load factor is met. It then
 * adds tiles that break the symmetry, either only on the start board or with changed values on the
 * start board. Both phases draw from one shared list of candidate cells, so no cell is picked
 * twice. If the filled-count difference between the boards falls outside the level's step range,
 * generation starts over, for at most 33 attempts from the default tries.
 */
package com.lanmerel.symmetry.stage.game

import com.lanmerel.symmetry.stage.game.level.Chapters
import com.lanmerel.symmetry.stage.game.level.LevelParams
import com.lanmerel.symmetry.util.RandomUtils

object InsideoutBoardGenerator {

    /**
     * Repeated entries weight the random draw: 1 comes up in 3 of 7 multiform draws and in 2 of 4
     * color draws.
     */
    private val multiformValues = arrayOf(1, 1, 1, 2, 3, 4, 5)
    private val colorValues = arrayOf(1, 1, 2, 3)

    /**
     * tries counts attempts made so far and is passed on when generate calls itself to retry.
     */
    fun generate(params: LevelParams, tries: Int = 1): Array<Board> {
        val symmetries = generateSymmetries(params).toTypedArray()

        // Multiform wins over color, so a chapter FOUR level is multiform even when the color flag
        // is set.
        val type = if (params.multiform || params.chapter == Chapters.FOUR) {
            Tile.Type.MULTIFORM
        } else if (params.color || params.chapter == Chapters.THREE) {
            Tile.Type.COLOR
        } else {
            Tile.Type.SIMPLE
        }
        val board = Board(
            params.sizeX, params.sizeY, symmetries, type, params.loadFactor, params.symmetries
        )

        // Every tile starts inactive. fillTile re-activates the ones it fills.
        board.tiles.forEach { bRow ->
            bRow.forEach { bCell ->
                bCell.active = false
            }
        }

        // Copied after every tile was made inactive, so both boards start from the same cleared
        // state.
        val mirrorBoard = Board.copy(board)

        val toRemove = (params.stepsFrom..params.stepTo).random()

        // prepare indices
        val indexes = Array(params.sizeX * params.sizeY) { index ->
            Pair(index / params.sizeY, index % params.sizeY)
        }
        // Cells are listed column by column: index / sizeY gives x and index % sizeY gives y, so
        // with sizeY 4 index 9 is (2,1). This list is shared by both loops below, and each pick
        // removes its cell, so both loops end at the latest once the list is empty.
        val setOfIndexes = indexes.toMutableList()

        // First phase: keep filling until the start board's filled count reaches the load factor
        // target.
        while (!isFulfilled(board, params.loadFactor)) {
            if (setOfIndexes.isEmpty()) {
                break
            }
            val (x, y) = setOfIndexes.random()
            setOfIndexes.remove(Pair(x, y))
            // A cell already filled as someone's reflection is skipped but stays removed from the
            // candidates.
            if (board.tiles[x][y].value != 0) {
                continue
            }

            val value = when (type) {
                Tile.Type.MULTIFORM -> multiformValues.random()
                Tile.Type.COLOR -> colorValues.random()
                else -> 1
            }
            // reflectTile writes every reachable reflection of this cell into both boards.
            val refl = reflectTile(symmetries, x, y, params.sizeX, params.sizeY, board, mirrorBoard, value)

            // silently add to shape and board
            if (refl) {
                fillTile(board, x, y, value)
                fillTile(mirrorBoard, x, y, value)
            }
        }

        // remove randomly some symmetric values
        var removedValues = 0
        // Second phase: add tiles until toRemove is reached or no candidate cell is left.
        while (removedValues < toRemove) {
            if (setOfIndexes.isEmpty()) {
                // odd board!
                break
            }
            val (x, y) = setOfIndexes.random()
            setOfIndexes.remove(Pair(x, y))
            if (board.tiles[x][y].value != 0) {
                continue
            }

            val value = when (type) {
                Tile.Type.MULTIFORM -> multiformValues.random()
                Tile.Type.COLOR -> colorValues.random()
                else -> 1
            }

            // Simple boards never take the asymmetric path.
            val asym = RandomUtils.RANDOM.nextBoolean() && type != Tile.Type.SIMPLE
            val symmetricTiles = generateReflection(
                x, y, params.sizeX, params.sizeY,
                value, symmetries, type, hashSetOf()
            )
            // Reflecting twice can lead back to the picked cell with its own value, so that entry
            // is dropped and only other cells remain.
            symmetricTiles.remove(Pair(Pair(x, y), value))

            if (asym) {
                if (symmetricTiles.isNotEmpty()) {
                    // The picked cell is filled on the start board as inactive and locked, but
                    // active on the second board; this happens only when the cell has reflections.
                    fillTile(board, x, y, value, false)
                    fillTile(mirrorBoard, x, y, value)
                }
                symmetricTiles.forEach {
                    val cX = it.first.first
                    val cY = it.first.second
                    // The start board gets a value other than the reflected one when that is 1, 2
                    // or 3, e.g. 2 gives 1 or 3; for 4 or 5 nothing is removed, so any of 1, 2 or
                    // 3 can come out.
                    val cVal = mutableListOf(1, 2, 3).apply {
                        remove(it.second)
                    }.random()
                    fillTile(board, cX, cY, cVal)
                    fillTile(mirrorBoard, cX, cY, it.second)
                    // Dropping the cell keeps later picks from overwriting it.
                    setOfIndexes.remove(Pair(cX, cY))
                    removedValues++
                }
            } else {
                // Only the start board gets the tile; its reflection cells leave the candidate
                // list so they stay empty on both boards.
                fillTile(board, x, y, value)
                symmetricTiles.forEach {
                    setOfIndexes.remove(Pair(it.first.first, it.first.second))
                }
            }

            ++removedValues
        }

        // A failed check calls generate again with tries + 1; after the attempt with tries 33 the
        // last boards are returned unchecked.
        if (!checkBoards(board, mirrorBoard, params.stepsFrom, params.stepTo) && tries <= 32) {
            return generate(params, tries + 1)
        }
        return arrayOf(board, mirrorBoard)
    }

    /**
     * Collects every cell reachable from (x,y) through any chain of in-bounds reflections, each
     * with its transformed value, in the passed set, which also serves as the visited marker.
     */
    fun generateReflection(x: Int, y: Int, sizeX: Int, sizeY: Int, value: Int, symmetries: Array<Symmetry>, boardType: Tile.Type, reflectedValues: HashSet<Pair<Pair<Int, Int>, Int>>): HashSet<Pair<Pair<Int, Int>, Int>> {
        symmetries.forEach {
            val reflected = it.reflect(x, y)
            if (reflected != null && reflected[0] in 0..(sizeX - 1) && reflected[1] in 0..(sizeY - 1)) {
                val rx = reflected[0]
                val ry = reflected[1]
                val rValue = reflectValue(it, x, y, rx, ry, value, boardType)
                // add returns false for a pair already in the set, which stops the recursion; the
                // set of cell and value pairs is finite, so it always ends.
                if (reflectedValues.add(Pair(Pair(rx, ry), rValue))) {
                    generateReflection(rx, ry, sizeX, sizeY, rValue, symmetries, boardType, reflectedValues)
                }
            }
        }
        return reflectedValues
    }

    /**
     * Passes when the start board has between stepsFrom and stepTo more filled tiles than result
     * and result is not empty, e.g. 14 against 11 gives 3, inside 2..4.
     */
    private fun checkBoards(start: Board, result: Board, stepsFrom: Int, stepTo: Int): Boolean {
        val startFilled = start.tiles.flatten().count { it.value > 0 }
        val resultFilled = result.tiles.flatten().count { it.value > 0 }
        val diff = startFilled - resultFilled

        return stepsFrom <= diff &&
                stepTo >= diff &&
                result.tiles.flatten().count { it.value > 0 } > 0
    }

    /**
     * Fills reflections depth-first: each in-bounds reflection that is still empty on result gets
     * the transformed value on both boards and is then reflected again.
     */
    fun reflectTile(symmetries: Array<Symmetry>, x: Int, y: Int, sizeX: Int, sizeY: Int, start: Board, result: Board, value: Int, reflected: Boolean = false): Boolean {
        symmetries.forEach {
            val symmetricValue = it.reflect(x, y)
            if (symmetricValue != null) {
                val x2 = symmetricValue[0]
                val y2 = symmetricValue[1]
                // Filling a cell makes it non-zero, so no cell is entered twice and the recursion
                // ends.
                if (x2 >= 0 && x2 < sizeX &&
                    y2 >= 0 && y2 < sizeY &&
                    result.tiles[x2][y2].value == 0
                ) {
                    val symVal = reflectValue(it, x, y, x2, y2, value, start.type)
                    // silently add to shape and board
                    fillTile(result, x2, y2, symVal)
                    fillTile(start, x2, y2, symVal)
                    reflectTile(symmetries, x2, y2, sizeX, sizeY, start, result, symVal, true)
                }
            }
        }
        return reflected
    }

    private fun reflectValue(symmetry: Symmetry, x: Int, y: Int, rX: Int, rY: Int, value: Int, boardType: Tile.Type): Int {
        // Value 1 and every color value are left unchanged by any reflection.
        if (value == 1 || boardType == Tile.Type.COLOR) {
            return value
        }
        return when (symmetry.type) {
            // reflected cell in the same column as the main cell - rX == x
            Symmetry.Type.MIRROR -> {
                // Mirror reflection swaps values in pairs: 2 and 5, 3 and 4 when the reflected
                // cell keeps its x, otherwise 2 and 3, 4 and 5.
                when (rX - x) {
                    0 -> {
                        when (value) {
                            2 -> 5
                            3 -> 4
                            4 -> 3
                            5 -> 2
                            else -> 1
                        }
                    }
                    else -> {
                        when (value) {
                            2 -> 3
                            3 -> 2
                            4 -> 5
                            5 -> 4
                            else -> 1
                        }
                    }
                }
            }
            // Point reflection swaps 2 with 4 and 3 with 5.
            Symmetry.Type.POINT -> {
                when (value) {
                    2 -> 4
                    3 -> 5
                    4 -> 2
                    5 -> 3
                    else -> 1
                }
            }
        }
    }

    /**
     * lockedActive is only ever set here, never cleared, so filling a cell again as active leaves
     * an earlier lock in place.
     */
    private fun fillTile(start: Board, x: Int, y: Int, value: Int, active: Boolean = true) {
        start.tiles[x][y].value = value
        start.tiles[x][y].active = active
        if (!active) {
            start.tiles[x][y].lockedActive = true
        }
    }

    private fun isFulfilled(result: Board, loadFactor: Float): Boolean {
        // The target is fractional and compared as a float, e.g. 5 by 5 with load factor 0.4 needs
        // at least 10 filled tiles.
        return (result.sizeX * result.sizeY * loadFactor)
            .compareTo(result.tiles.flatten().count { it.value > 0 }) <= 0
    }

    private fun generateSymmetries(params: LevelParams): List<Symmetry> {
        // The range 0..number yields numberOfSymmetries entries and none when that is zero or
        // less; each new symmetry is checked against those made before it.
        val number = params.numberOfSymmetries - 1
        val symmetries = mutableListOf<Symmetry>()
        for (i in 0..number) {
            symmetries.add(generateSymmetry(params, symmetries))
        }
        return symmetries
    }

    private fun generateSymmetry(params: LevelParams, generated: List<Symmetry>): Symmetry {
        // Level-given types take priority; otherwise chapter ONE allows only mirrors.
        val sType = if (params.symmetries.isEmpty()) {
            if (params.chapter == Chapters.ONE) {
                Symmetry.Type.MIRROR
            } else {
                Symmetry.Type.values().random()
            }
        } else {
            params.symmetries.random()
        }

        val newSymmetry = if (sType == Symmetry.Type.MIRROR) {
            var sX: Int
            var sY: Int
            var eX: Int
            var eY: Int

            // Vertical mirrors have a fixed x and a y span; all coordinates fall in 1..size - 1.
            if (RandomUtils.RANDOM.nextBoolean()) {
                // vertical
                val ys = arrayOf(
                    RandomUtils.RANDOM.nextInt(params.sizeY - 1) + 1,
                    RandomUtils.RANDOM.nextInt(params.sizeY - 1) + 1
                )
                ys.sort()
                sY = ys[0]
                // Equal draws are widened by one so the span is never empty, e.g. 3 and 3 become
                // 3..4.
                eY = if (sY == ys[1]) {
                    ys[1] + 1
                } else {
                    ys[1]
                }
                sX = RandomUtils.RANDOM.nextInt(params.sizeX - 1) + 1
                eX = sX
            } else {
                // horizontal
                val xs = arrayOf(
                    RandomUtils.RANDOM.nextInt(params.sizeX - 1) + 1,
                    RandomUtils.RANDOM.nextInt(params.sizeX - 1) + 1
                )
                xs.sort()
                sX = xs[0]
                eX = if (sX == xs[1]) {
                    xs[1] + 1
                } else {
                    xs[1]
                }
                sY = RandomUtils.RANDOM.nextInt(params.sizeY - 1) + 1
                eY = sY
            }
            Symmetry(sType, sX, sY, eX, eY)
        } else {
            val sX = RandomUtils.RANDOM.nextInt(params.sizeX - 1) + 1
            val sY = RandomUtils.RANDOM.nextInt(params.sizeY - 1) + 1
            Symmetry(sType, sX, sY)
        }

        // A candidate is rejected and drawn again when a point center lies on a mirror span or
        // matches another point center; this retry has no limit.
        generated.forEach {
            when (newSymmetry.type) {
                Symmetry.Type.MIRROR -> when (it.type) {
                    Symmetry.Type.MIRROR -> {
                        // mirror axes are not checked against each other
                    }
                    Symmetry.Type.POINT -> {
                        if (newSymmetry.sX - newSymmetry.eX == 0) {
                            //vertical
                            if (newSymmetry.sX == it.sX && it.sY in newSymmetry.sY..newSymmetry.eY) {
                                return generateSymmetry(params, generated)
                            }
                        } else {
                            //horizontal
                            if (newSymmetry.sY == it.sY && it.sX in newSymmetry.sX..newSymmetry.eX) {
                                return generateSymmetry(params, generated)
                            }
                        }
                    }
                }
                Symmetry.Type.POINT -> when (it.type) {
                    Symmetry.Type.MIRROR -> {
                        if (it.sX - it.eX == 0) {
                            //vertical
                            if (it.sX == newSymmetry.sX && newSymmetry.sY in it.sY..it.eY) {
                                return generateSymmetry(params, generated)
                            }
                        } else {
                            //horizontal
                            if (it.sY == newSymmetry.sY && newSymmetry.sX in it.sX..it.eX) {
                                return generateSymmetry(params, generated)
                            }
                        }
                    }
                    Symmetry.Type.POINT -> {
                        if (it.sX == newSymmetry.sX && it.sY == newSymmetry.sY) {
                            return generateSymmetry(params, generated)
                        }
                    }
                }
            }
        }

        return newSymmetry
    }
}
