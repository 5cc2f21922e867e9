/*
 * Shows one generated level as a table row: a star checkbox for selection, the start board, the
 * result board and a stats column. Tapping a tile on the start board passes it to Tile.tap(true),
 * then clears the result and rebuilds it from every filled start tile using the reflection rule of
 * the level's game mode. This keeps the two boards consistent while editing. writeLevel saves the
 * pair as a plain-text level file.
 */
package com.lanmerel.symmetry.levelgenerator

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.lanmerel.symmetry.stage.asset.Assets
import com.lanmerel.symmetry.stage.game.Board
import com.lanmerel.symmetry.stage.game.BoardGenerator
import com.lanmerel.symmetry.stage.game.InsideoutBoardGenerator
import com.lanmerel.symmetry.stage.game.Tile
import com.lanmerel.symmetry.stage.game.level.GameMode
import com.lanmerel.symmetry.stage.game.level.LevelParams
import com.lanmerel.symmetry.stage.ui.UI
import java.io.File
import kotlin.math.abs

/**
 * Result must be at least as large as start, since each start tile's x and y index result
 * directly.
 */
class BoardListingItem(val start: Board, val result: Board, params: LevelParams) : Table() {
    val SMALL_SIZE_STYLE = Label.LabelStyle(UI.font(30), Color.WHITE)
    /**
     * The checked state shows the "star" region and the unchecked state shows "star2"; the label
     * text is empty.
     */
    val selected = CheckBox(
        "", CheckBox.CheckBoxStyle(
            TextureRegionDrawable(Assets.findRegion("star2")),
            TextureRegionDrawable(Assets.findRegion("star")),
            LevelParameterWidget.FONT, null
        )
    )

    init {
        // Cells are added left to right in the order checkbox, start, result, stats.
        add(selected).center().expand()
        add(start).center().fill().expand()

        // Tapping a start tile rebuilds the result board by reflecting every filled start tile
        start.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                val target = event?.target
                if (target is Tile) {
                    target.tap(true)
                    // Result is zeroed first so that tiles no longer produced by any filled start
                    // tile disappear instead of keeping values from the previous tap.
                    for (row in result.tiles) {
                        for (tile in row) {
                            tile.value = 0
                        }
                    }
                    // Game modes other than CLASSIC and INSIDE_OUT leave the result fully cleared
                    // after a tap.
                    when (params.gameMode) {
                        GameMode.CLASSIC -> {
                            start.tiles.forEachIndexed { x, arrays ->
                                arrays.forEachIndexed { y, tile ->
                                    if (start.tiles[x][y].value > 0) {
                                        // The tile is copied to the same cell, then reflectTile
                                        // writes its mirrored copies into result using the sizes
                                        // from params rather than from the boards.
                                        result.tiles[x][y].value = tile.value
                                        BoardGenerator.reflectTile(
                                            start.symmetries,
                                            x,
                                            y,
                                            params.sizeX,
                                            params.sizeY,
                                            result,
                                            tile.value
                                        )
                                    }
                                }
                            }
                        }

                        GameMode.INSIDE_OUT -> {
                            start.tiles.forEachIndexed { x, arrays ->
                                arrays.forEachIndexed { y, tile ->
                                    if (start.tiles[x][y].value > 0) {
                                        // Here the tile itself is kept in result only when
                                        // reflectTile returns true.
                                        if (InsideoutBoardGenerator.reflectTile(
                                                start.symmetries,
                                                x, y, params.sizeX, params.sizeY, start,
                                                result, tile.value
                                            )
                                        ) {
                                            result.tiles[x][y].value = tile.value
                                        }
                                    }
                                }
                            }
                        }

                        else -> {
                        }
                    }
                }
            }
        })

        start.place(40)
        add(result).center().fill().expand()
        result.place(40)
        val stats = Table()
        stats.add(
            Label("Size: ${start.sizeX}x${start.sizeY}", SMALL_SIZE_STYLE)
        ).row()
        stats.add(Label("Type: " + start.type, SMALL_SIZE_STYLE)).row()
        // Steps is the absolute difference in filled tiles, e.g. 3 filled start tiles and 9 filled
        // result tiles show "Steps: 6"; it is computed once here and is not refreshed after taps.
        val resultSize = result.tiles.flatten().count { it.value > 0 }
        val startSize = start.tiles.flatten().count { it.value > 0 }
        stats.add(Label("Steps: ${abs(resultSize - startSize)}", SMALL_SIZE_STYLE)).row()

        add(stats).expand().center()

    }

    /**
     * The path is relative to the working directory; the chapter folder is created if missing and
     * any file with the same index is overwritten. Each section is a header line followed by value
     * lines; symmetries come from result, while type, loadFactor and symmetry types come from
     * start.
     */
    fun writeLevel(index: Int, chapter: String, section: String) {
        File("android/assets/levels/${chapter}").mkdirs()
        val file = File("android/assets/levels/${chapter}/${index}")
        file.printWriter().use { out ->
            out.println("section:\n$section")
            out.println("type:\n" + start.type)
            out.println("loadFactor:\n" + start.loadFactor)
            out.println("symmetryTypes:\n" + start.symmetryTypes.joinToString(":") { it.name })
            out.println("symmetries:")
            // Each symmetry becomes one line of type, sX, sY, eX and eY, each followed by a space,
            // and a blank line ends the list.
            result.symmetries.forEach {
                out.print("${it.type} ")
                out.print("${it.sX} ")
                out.print("${it.sY} ")
                out.print("${it.eX} ")
                out.print("${it.eY} ")
                out.println()
            }
            out.println()

            out.println("comment:")
            // "comment:" gets no value line, and autoPrompts is always false and written on the
            // same line as its key, unlike the other fields.
            out.println("autoPrompts:false")
            out.println("sizeX:\n${start.sizeX}")
            out.println("sizeY:\n${start.sizeY}")

            out.println("start:")
            // Each tile row becomes one line of values joined by colons, e.g. a row 0,2,0 prints
            // "0:2:0"; a blank line closes the grid.
            start.tiles.forEach {
                out.println(it.toList().map {
                    it.value
                }.joinToString(":") {
                    "$it"
                })
            }
            out.println()

            out.println("result:")
            // The result grid uses the same row format as start.
            result.tiles.forEach { tiles ->
                out.println(tiles.toList().map {
                    it.value
                }.joinToString(":") {
                    "$it"
                })
            }
            out.println()
        }
    }
}
