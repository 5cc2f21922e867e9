/*
 * Builds a random puzzle as a pair of boards: result holds only randomly placed seed tiles, and
 * start holds the same seeds plus their images under randomly placed mirror or point symmetries.
 * generate draws the symmetries first, then seeds both boards and calls reflectTile on start until
 * the seed count reaches the load factor. It repeats the whole draw until the number of reflected
 * tiles falls in the level's step range. Along the way, reflectValue converts multiform values as
 * they cross a symmetry, and generateSymmetry redraws any symmetry whose centre meets an earlier
 * one.
 */
package com.lanmerel.symmetry.stage.game

import com.lanmerel.symmetry.stage.game.level.Chapters
import com.lanmerel.symmetry.stage.game.level.LevelParams
import com.lanmerel.symmetry.util.RandomUtils

object BoardGenerator {

    /**
     * Repeating 1 weights the draw: a multiform seed is 1 with probability 3/7 and each of 2 to 5
     * with 1/7.
     */
    private val multiformValues = arrayOf(1, 1, 1, 2, 3, 4, 5)
    /**
     * A color seed is 1 half the time, and 2 or 3 a quarter of the time each.
     */
    private val colorValues = arrayOf(1, 1, 2, 3)

    fun generate(params: LevelParams, tries: Int = 1): Array<Board> {
        val symmetries = generateSymmetries(params).toTypedArray()
        // An explicit flag wins, otherwise chapter FOUR forces multiform and chapter THREE forces
        // color; multiform is tested first, so it takes precedence when both apply.
        val type = when {
            params.multiform
                    || params.chapter == Chapters.FOUR -> Tile.Type.MULTIFORM
            params.color
                    || params.chapter == Chapters.THREE -> Tile.Type.COLOR
            else -> Tile.Type.SIMPLE
        }
        val result = Board(params.sizeX, params.sizeY, symmetries, type, params.loadFactor, params.symmetries)
        val start = Board.copy(result)
        // Lists every cell as (x, y), with index i mapping to x = i / sizeY and y = i % sizeY; for
        // example, with sizeY 4, index 9 gives (2, 1).
        val points = Array(params.sizeX * params.sizeY)
        { Pair(it / params.sizeY, it % params.sizeY) }.toMutableList()
        // Only result is counted, and it receives seeds only, so the load factor bounds the number
        // of seeds rather than the reflected tiles; for example, a 5x5 board at 0.4 stops after 10
        // seeds.
        while (!isFulfilled(result, params.loadFactor)) {
            // Running out of cells ends the loop even when the load factor was not reached.
            if (points.isEmpty()) {
                break
            }
            val point = points.random()
            points.remove(point)
            val px = point.first
            val py = point.second
            // A cell already filled on start, either as a seed or as a reflection, is not seeded
            // again, so seeds never overwrite reflections.
            if (start.tiles[px][py].value != 0) {
                continue
            }

            val initValue = when (type) {
                Tile.Type.MULTIFORM -> multiformValues.random()
                Tile.Type.COLOR -> colorValues.random()
                else -> 1
            }
            fillTile(result, px, py, initValue)
            fillTile(start, px, py, initValue)
            // Reflections go onto start only, which is what makes the two boards differ.
            reflectTile(symmetries, px, py, params.sizeX, params.sizeY, start, initValue)
        }

        // Allows at most 65 attempts: tries starts at 1, and the attempt with tries 65 is returned
        // whatever its step count. Each retry also draws new symmetries.
        return if (checkBoards(result, start, params.stepsFrom, params.stepTo) || tries > 64) {
            arrayOf(result, start)
        } else {
            generate(params, tries + 1)
        }
    }

    private fun checkBoards(start: Board, result: Board, stepsFrom: Int, stepTo: Int): Boolean {
        // Counts the nonzero tiles of the second argument minus those of the first. As called from
        // generate, that is start minus result, the number of cells filled only by reflection; for
        // example, 10 seeds and 26 filled cells give 16, which is accepted for stepsFrom 12 and
        // stepTo 20, since both bounds are inclusive.
        val steps = (result.tiles.flatten().count { it.value > 0 }
                - start.tiles.flatten().count { it.value > 0 })
        return !(stepsFrom > steps || stepTo < steps)
    }

    /**
     * Recursing follows chains of reflections across several symmetries. Only empty in-bounds
     * cells are written, always with a nonzero value, so each call fills a fresh cell and the
     * recursion ends within sizeX * sizeY cells.
     */
    fun reflectTile(symmetries: Array<Symmetry>, x: Int, y: Int,
                    sizeX: Int, sizeY: Int, result: Board, value: Int) {
        symmetries.forEach {
            // A null from reflect means this symmetry gives no image of (x, y), so the loop moves
            // on to the next symmetry.
            val point = it.reflect(x, y) ?: return@forEach
            val rX = point[0]
            val rY = point[1]
            if (rX in 0 until sizeX && rY in 0 until sizeY
                    && result.tiles[rX][rY].value == 0) {
                val reflectValue = reflectValue(it, x, y, rX, rY, value, result.type)
                fillTile(result, rX, rY, reflectValue)
                reflectTile(symmetries, rX, rY, sizeX, sizeY, result, reflectValue)
            }
        }
    }

    // Maps a tile value to its reflected counterpart; value 1 and color tiles stay unchanged
    private fun reflectValue(symmetry: Symmetry, x: Int, y: Int, rX: Int, rY: Int, initValue: Int, type: Tile.Type): Int {
        if (initValue == 1 || type == Tile.Type.COLOR) {
            return initValue
        }
        return when (symmetry.type) {
            Symmetry.Type.MIRROR -> {
                // An unchanged x means the tile moved along y only: then 2 and 5 swap and 3 and 4
                // swap, otherwise 2 and 3 swap and 4 and 5 swap. Values outside 2 to 5 come back
                // as 1.
                when (rX - x == 0) {
                    true -> when (initValue) {
                        2 -> 5
                        3 -> 4
                        4 -> 3
                        5 -> 2
                        else -> 1
                    }
                    false -> when (initValue) {
                        2 -> 3
                        3 -> 2
                        4 -> 5
                        5 -> 4
                        else -> 1
                    }
                }

            }
            // A point reflection swaps 2 with 4 and 3 with 5, so a seed of 3 shows as 5 at its
            // image.
            Symmetry.Type.POINT -> {
                when (initValue) {
                    2 -> 4
                    3 -> 5
                    4 -> 2
                    5 -> 3
                    else -> 1
                }
            }
        }
    }

    private fun fillTile(result: Board, x: Int, y: Int, value: Int) {
        result.tiles[x][y].value = value
        // Every generated tile, seed or reflection, is marked inactive.
        result.tiles[x][y].active = false
    }

    private fun isFulfilled(result: Board, loadFactor: Float): Boolean {
        return result.sizeX * result.sizeY * loadFactor <=
                result.tiles.flatten().count { it.value > 0 }
    }

    private fun generateSymmetries(params: LevelParams): List<Symmetry> {
        val symmetries = arrayListOf<Symmetry>()
        for (i in 0 until params.numberOfSymmetries) {
            symmetries.add(generateSymmetry(params, symmetries))
        }
        return symmetries
    }

    private fun generateSymmetry(params: LevelParams, generated: List<Symmetry>): Symmetry {
        // Allowed types from params win; without them, chapter ONE uses only mirrors and other
        // chapters draw any type.
        val type = if (params.symmetries.isEmpty()) {
            if (params.chapter == Chapters.ONE) {
                Symmetry.Type.MIRROR
            } else {
                Symmetry.Type.values().random()
            }
        } else {
            params.symmetries.random()
        }
        val symmetry = when (type) {
            Symmetry.Type.MIRROR -> {
                val eX: Int
                val eY: Int
                val sX: Int
                val sY: Int
                // A coin flip picks the axis: this branch keeps x fixed and spans y, and the other
                // keeps y fixed and spans x. Drawn coordinates fall in 1 to size - 1, so sizeX and
                // sizeY must be at least 2 for nextInt to get a positive bound.
                if (RandomUtils.RANDOM.nextBoolean()) {
                    val values = arrayOf(
                            RandomUtils.RANDOM.nextInt(params.sizeY - 1) + 1,
                            RandomUtils.RANDOM.nextInt(params.sizeY - 1) + 1)
                            .apply { sort() }
                    sY = values[0]
                    // Equal draws would give a zero-length axis, so the end moves one further; for
                    // example, sizeY 5 drawing 3 and 3 gives sY 3 and eY 4, so eY can reach sizeY.
                    eY = if (sY == values[1]) values[1] + 1 else values[1]
                    sX = RandomUtils.RANDOM.nextInt(params.sizeX - 1) + 1
                    eX = sX
                } else {
                    val values = arrayOf(RandomUtils.RANDOM.nextInt(params.sizeX - 1) + 1,
                            RandomUtils.RANDOM.nextInt(params.sizeX - 1) + 1)
                            .apply { sort() }
                    sX = values[0]
                    eX = if (sX == values[1]) values[1] + 1 else values[1]
                    sY = RandomUtils.RANDOM.nextInt(params.sizeY - 1) + 1
                    eY = sY
                }
                Symmetry(type, sX, sY, eX, eY)
            }
            Symmetry.Type.POINT -> {
                val sX = RandomUtils.RANDOM.nextInt(params.sizeX - 1) + 1
                val sY = RandomUtils.RANDOM.nextInt(params.sizeY - 1) + 1
                Symmetry(type, sX, sY)
            }
        }
        // A redraw happens, by recursion and including the type, when two point symmetries share a
        // centre or when a point centre lies on a mirror axis. Mirrors are never checked against
        // each other. In each test && binds before ||, giving one clause per axis direction.
        generated.forEach {
            when (symmetry.type) {
                Symmetry.Type.POINT -> when (it.type) {
                    Symmetry.Type.POINT -> {
                        if (it.sX == symmetry.sX
                                && it.sY == symmetry.sY) {
                            return generateSymmetry(params, generated)
                        }
                    }
                    Symmetry.Type.MIRROR -> {
                        if (it.sY - it.eY == 0
                                && symmetry.sY == it.sY
                                && symmetry.sX in it.sX..it.eX
                                || it.sX - it.eX == 0
                                && symmetry.sX == it.sX
                                && symmetry.sY in it.sY..it.eY) {
                            return generateSymmetry(params, generated)
                        }
                    }
                }
                Symmetry.Type.MIRROR -> when (it.type) {
                    Symmetry.Type.POINT -> {
                        if (symmetry.sY - symmetry.eY == 0
                                && symmetry.sY == it.sY
                                && it.sX in symmetry.sX..symmetry.eX
                                || symmetry.sX - symmetry.eX == 0
                                && symmetry.sX == it.sX
                                && it.sY in symmetry.sY..symmetry.eY) {
                            return generateSymmetry(params, generated)
                        }
                    }
                    else -> {
                    }
                }
            }
        }
        return symmetry
    }
}
