package com.lanmerel.symmetry

import com.lanmerel.symmetry.stage.game.Board
import com.lanmerel.symmetry.stage.game.Tile
import com.lanmerel.symmetry.stage.game.level.AbstractLevel
import com.lanmerel.symmetry.stage.game.level.GameMode
import com.lanmerel.symmetry.stage.screen.chapter.ChapterScreen
import com.lanmerel.symmetry.stage.screen.game.GameScreen

/** A player's moves on the game screen, read from the level's own result board. */
object Play {
    fun level(): AbstractLevel = Harness.find()

    fun values(): List<Int> = Harness.onGame { level().gameBoard.tiles.flatten().map { it.value } }

    fun tile(x: Int, y: Int): Tile = Harness.onGame { level().gameBoard.tiles[x][y] }

    fun tap(x: Int, y: Int) = Harness.click(tile(x, y))

    /** The (x, y) cells whose played tile and result value pass the test: on the level's boards, or the pair given. */
    fun cells(boards: Pair<Board, Board>? = null, test: (played: Tile, result: Int) -> Boolean): List<Pair<Int, Int>> = Harness.onGame {
        val (played, result) = boards ?: level().let { it.gameBoard to it.resultBoard }
        played.tiles.indices.flatMap { x -> played.tiles[x].indices.map { y -> x to y } }
            .filter { (x, y) -> test(played.tiles[x][y], result.tiles[x][y].value) }
    }

    fun filled(board: Board) = board.tiles.flatten().count { it.value > 0 }

    /** Cells whose played value differs from the result. */
    fun wrongCells() = cells { played, result -> played.value != result }

    /** Empty cells that stay empty in the result: tiles placed there are wrong. */
    fun spareCells(boards: Pair<Board, Board>? = null) = cells(boards) { played, result -> played.value == 0 && result == 0 }

    /** Taps each differing tile but the one left out until it shows the result's value (values cycle through 0). */
    fun solve(leftOut: Pair<Int, Int>? = null) {
        val level = level()
        for ((x, y) in wrongCells() - listOfNotNull(leftOut)) {
            val target = Harness.onGame { level.resultBoard.tiles[x][y].value }
            var taps = 0
            while (Harness.onGame { level.gameBoard.tiles[x][y].value } != target) {
                tap(x, y)
                check(++taps <= 6) { "tile $x,$y does not reach $target" }
            }
        }
    }

    /** From the main menu: PLAY, the mode tab, then the level button with this number. */
    fun open(number: Int, mode: GameMode = GameMode.CLASSIC): AbstractLevel {
        Harness.click(Harness.button("PLAY"))
        Harness.waitUntil { Harness.screen() is ChapterScreen }
        if (mode == GameMode.INSIDE_OUT) Harness.click(Harness.label("INSIDE OUT"))
        Harness.click(Harness.button("$number"))
        Harness.waitUntil { Harness.screen() is GameScreen }
        return level()
    }
}

/** Opens a level file straight on the game screen, as the chapter screen does. */
fun openLevel(chapter: String, mode: String, number: Int): AbstractLevel {
    Harness.onGame {
        com.lanmerel.symmetry.stage.screen.ScreenManager.showScreen(
            com.lanmerel.symmetry.stage.screen.ScreenEnum.GAME, com.lanmerel.symmetry.stage.game.level.LevelMode.LEVEL,
            com.lanmerel.symmetry.stage.game.level.LevelReader.read(chapter, mode, "$number"))
    }
    return Play.level()
}

/** The game screen's button under (or over) the given caption. */
fun signed(caption: String): com.badlogic.gdx.scenes.scene2d.Actor = Harness.onGame {
    Harness.find<com.lanmerel.symmetry.stage.screen.game.SigningButton> {
        it.children.any { c -> c is com.badlogic.gdx.scenes.scene2d.ui.Label && c.text.toString() == caption }
    }.children.first { it !is com.badlogic.gdx.scenes.scene2d.ui.Label }
}

/** A button drawn with the given atlas region (the menu's image buttons). */
fun imageButton(region: String): com.badlogic.gdx.scenes.scene2d.ui.Button = Harness.find {
    val drawable = (it.style as? com.badlogic.gdx.scenes.scene2d.ui.ImageButton.ImageButtonStyle)?.imageUp ?: it.style.up
    (drawable as? com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable)?.region ==
        com.lanmerel.symmetry.stage.asset.Assets.findRegion(region)
}

/** The ON or OFF button in the row that the label names. */
fun toggle(row: String, state: String): com.badlogic.gdx.scenes.scene2d.ui.TextButton = Harness.onGame {
    val table = Harness.find<com.badlogic.gdx.scenes.scene2d.ui.Table> {
        it.children.any { c -> c is com.badlogic.gdx.scenes.scene2d.ui.Label && c.text.toString() == row }
    }
    table.children.filterIsInstance<com.badlogic.gdx.scenes.scene2d.ui.TextButton>().single { it.text.toString() == state }
}
