/*
 * Lays out a sizeX by sizeY grid of tiles as a scene2d group, draws icons for its point and mirror
 * symmetries, and animates tiles to hint at or undo moves. place must run before the board is
 * shown, since it adds the tiles and icons as children and positions them from tileSpace. The
 * current prompt is state shared by updatePrompt, clearPromptAction and addPromptAction: its tiles
 * loop a shake or a bounce until the prompt is replaced. selectAndRollbackWrong checks this board
 * against a solution board of the same size, and the companion functions copy tile state between
 * boards.
 */
package com.lanmerel.symmetry.stage.game

import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.scenes.scene2d.Action
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.actions.Actions.*
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.lanmerel.symmetry.stage.asset.Assets
import com.lanmerel.symmetry.stage.game.energy.EnchantmentManager
import com.lanmerel.symmetry.stage.game.level.GameMode
import com.lanmerel.symmetry.stage.screen.BaseScreen
import com.lanmerel.symmetry.stage.ui.UI

/**
 * Represents game board
 */
class Board(val sizeX: Int, val sizeY: Int, val symmetries: Array<Symmetry>,
            val type: Tile.Type,
            val loadFactor: Float,
            val symmetryTypes: Array<Symmetry.Type>) : Group() {

    val symmetriesActors = ArrayList<Image>()
    /**
     * Pixel width of one grid cell, leaving one spare cell of width; non-phone screens use 70% of
     * it. For example, with a world width of 600 and sizeX 5, a phone gets 600 / 6 = 100 and other
     * screens get 70.
     */
    private var tileSpace = if (UI.isPhoneAspectRatio()) BaseScreen.GAME_WORLD_WIDTH / (sizeX + 1)
    else (0.7f * BaseScreen.GAME_WORLD_WIDTH / (sizeX + 1)).toInt()
    /**
     * Tiles fill 80% of a cell, so a 100 pixel cell holds an 80 pixel tile with a 10 pixel gap on
     * each side horizontally.
     */
    private var tileSize = tileSpace * 0.8f

    var prompt: Prompt? = null

    val tiles = Array(sizeX) { x ->
        Array(sizeY) {
            y -> Tile(0, type, true)
        }
    }

    fun getPixelSizeX() = sizeX * tileSpace

    fun getPixelSizeY() = sizeY * tileSpace

    /**
     * A tile is centred horizontally in its cell but sits on the cell's bottom edge.
     */
    fun place(tileSpace: Int = this.tileSpace,
              tileSkin: TileSkin = EnchantmentManager.tileSkins.values.first(),
              colorScheme: TileColorScheme = EnchantmentManager.colors.values.first()) {
        this.tileSpace = tileSpace
        tileSize = tileSpace * 0.8f
        tiles.forEachIndexed { x, arr ->
            arr.forEachIndexed { y, tile ->
                tile.updateSkin(tileSkin, colorScheme)
                addActor(tile)
                tile.setBounds((tileSpace - tileSize) / 2 + x * tileSpace, (tileSpace * y).toFloat(),
                        tileSize, tileSize)
            }
        }

        symmetries.forEach { sym ->
            when (sym.type) {
                Symmetry.Type.POINT -> {
                    val icon = Image(Assets.findRegion("point_sym"))
                    symmetriesActors += icon
                    addActor(icon)
                    // A point symmetry icon is 0.3 cells square and sits on the grid corner at
                    // (sX, sY).
                    icon.setBounds((tileSpace - tileSize) / 2 - 0.25f * tileSpace + sym.sX * tileSpace,
                            -0.25f * tileSpace + (sym.sY) * tileSpace, 0.3f * tileSpace, 0.3f * tileSpace)
                }
                Symmetry.Type.MIRROR -> {
                    // A mirror line spans from (sX, sY) to (eX, eY) in cells, and a zero extent
                    // becomes 0.025 cells thick. For example, from (2,0) to (2,4) gives an icon
                    // 0.025 cells wide and 4 cells tall.
                    val virtX = if (sym.eX - sym.sX == 0) 0.025f else (sym.eX - sym.sX).toFloat()
                    val virtY = if (sym.eY - sym.sY == 0) 0.025f else (sym.eY - sym.sY).toFloat()
                    val icon = Image(Assets.findRegion("line_sym"))
                    symmetriesActors += icon
                    addActor(icon)
                    icon.setBounds((tileSpace - tileSize) / 2 - 0.11f * tileSpace + sym.sX * tileSpace,
                            -0.1f * tileSpace + sym.sY * tileSpace, virtX * tileSpace, virtY * tileSpace)
                }
                else -> {}
            }
        }
    }

    /**
     * Fades the symmetry icons out over 0.5 s, and makes each tile with a value above 0 blink out
     * and back in over 2 s.
     */
    fun complete() {
        symmetriesActors.forEach { icon ->
            icon.addAction(alpha(0f, 0.5f))
        }
        tiles.flatten().filter { it.value > 0 }.forEach { tile: Tile ->
            tile.addAction(
                    sequence(
                            alpha(0f, 1f, Interpolation.fastSlow),
                            alpha(1f, 1f, Interpolation.fastSlow)))
        }
    }

    /**
     * clearPromptAction reads the old prompt, so it has to run before the field is overwritten. An
     * sX or sY of -1 means the prompt has no second tile.
     */
    fun updatePrompt(value: Prompt?) {
        if (value == null) {
            clearPromptAction()
            prompt = value
            return
        }

        clearPromptAction()
        prompt = value
        addPromptAction(value.x, value.y, value.type)
        if (value.sX != -1 && value.sY != -1) {
            addPromptAction(value.sX, value.sY, value.type)
        }
    }

    fun isPromptActive() = prompt != null

    /**
     * Clearing the actions stops a looping shake partway through a move, so each tile is put back
     * at its layout position.
     */
    private fun clearPromptAction() {
        prompt?.let {
            tiles[it.x][it.y].clearActions()
            tiles[it.x][it.y].setPosition((tileSpace - tileSize) / 2 + it.x * tileSpace,
                    (tileSpace * it.y).toFloat())

            if (it.sX != -1 && it.sY != -1) {
                tiles[it.sX][it.sY].clearActions()
                tiles[it.sX][it.sY].setPosition((tileSpace - tileSize) / 2 + it.sX * tileSpace,
                        (tileSpace * it.sY).toFloat())
            }
        }
    }

    /**
     * Both loops return the tile to its start position in each cycle: the WRONG steps add up to
     * w/4 - w/2 + w/4 = 0 and w/5 - 2w/5 + w/5 = 0. A WRONG cycle lasts 1.01 s and an INSERT cycle
     * 1.3 s. Other types add no animation.
     */
    private fun addPromptAction(x: Int, y: Int, type: Prompt.Type) {
        val tile = tiles[x][y]
        when(type) {
            Prompt.Type.WRONG -> {
                tile.addAction(forever(sequence(moveBy(tile.width / 4f, 0f, 0.1f), moveBy(-tile.width / 2, 0f, 0.1f),
                        moveBy(tile.width / 4f, 0f, 0.1f),
                        moveBy(tile.width / 5f, 0f, 0.07f), moveBy(-2 * tile.width / 5f, 0f, 0.07f),
                        moveBy(tile.width / 5f, 0f, 0.07f),
                        delay(0.5f))))
            }
            Prompt.Type.INSERT -> {
                tile.addAction(forever(sequence(moveBy(0f, tile.width / 3f, 0.25f),
                        moveBy(0f, -tile.width / 3f, 0.25f),
                        moveBy(0f, tile.width / 4f, 0.15f),
                        moveBy(0f, -tile.width / 4f, 0.15f),
                        delay(0.5f))))
            }
            else -> {}
        }
    }

    /**
     * Returns null for any coordinate outside 0 to sizeX-1 or 0 to sizeY-1. For example, (sizeX,
     * 0) gives null.
     */
    fun getTile(x: Int, y: Int) = if (x < 0 || sizeX < x + 1 || y < 0 || sizeY < y + 1) null else tiles[x][y]

    /**
     * In CLASSIC mode, each filled tile whose value differs from the solution shakes for 1 s and
     * is then emptied. In INSIDE_OUT mode, each empty tile that the solution fills bounces for 1 s
     * and then takes the solution's value. Other modes change nothing.
     */
    fun selectAndRollbackWrong(resultBoard: Board, gameMode: GameMode, updateState: Runnable) {
        tiles.forEachIndexed { x, arr ->
            arr.forEachIndexed { y, tile ->
                if (gameMode === GameMode.CLASSIC) {
                    if (tile.value > 0 && resultBoard.tiles[x][y].value != tile.value) {
                        addPromptAction(x, y, Prompt.Type.WRONG)
                        // This one-shot action returns true so it runs once. Its clearActions also
                        // ends the looping shake, and updateState runs once for each corrected
                        // tile.
                        tile.addAction(sequence(delay(1f), object : Action() {
                            override fun act(delta: Float): Boolean {
                                tile.clearActions()
                                tile.value = 0
                                tiles[x][y].setPosition((tileSpace - tileSize) / 2 + x * tileSpace,
                                        (tileSpace * y).toFloat())
                                updateState.run()
                                return true
                            }
                        }))
                    }
                } else if (gameMode === GameMode.INSIDE_OUT) {
                    if (tile.value == 0 && resultBoard.tiles[x][y].value != 0) {
                        addPromptAction(x, y, Prompt.Type.INSERT)
                        tile.addAction(sequence(delay(1f), object : Action() {
                            override fun act(delta: Float): Boolean {
                                tile.clearActions()
                                tile.value = resultBoard.tiles[x][y].value
                                tiles[x][y].setPosition((tileSpace - tileSize) / 2 + x * tileSpace,
                                        (tileSpace * y).toFloat())
                                updateState.run()
                                return true
                            }
                        }))
                    }
                }
            }
        }
    }

    companion object {
        /**
         * The copy shares the same symmetries array and carries over each tile's active, value,
         * type and lockedActive.
         */
        fun copy(toCopy: Board): Board =
                Board(toCopy.sizeX, toCopy.sizeY, toCopy.symmetries, toCopy.type, toCopy.loadFactor, toCopy.symmetryTypes).also {
            toCopy.tiles.forEachIndexed { x, arr ->
                arr.forEachIndexed { y, tile ->
                    it.tiles[x][y].active = tile.active
                    it.tiles[x][y].value = tile.value
                    it.tiles[x][y].type = tile.type
                    it.tiles[x][y].lockedActive = tile.lockedActive
                }
            }
        }

        /**
         * Copies active, value and type but not lockedActive. The target must be at least as large
         * as the source in both dimensions.
         */
        fun copyValues(from: Board, to: Board) {
            from.tiles.forEachIndexed { x, arr ->
                arr.forEachIndexed { y, tile ->
                    to.tiles[x][y].active = tile.active
                    to.tiles[x][y].value = tile.value
                    to.tiles[x][y].type = tile.type
                }
            }
        }
    }
}
