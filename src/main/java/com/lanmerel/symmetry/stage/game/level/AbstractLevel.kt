package com.lanmerel.symmetry.stage.game.level

import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction
import com.badlogic.gdx.scenes.scene2d.ui.Button
import com.lanmerel.symmetry.stage.game.Board
import com.lanmerel.symmetry.stage.game.Prompt
import com.lanmerel.symmetry.stage.screen.BaseScreen
import com.lanmerel.symmetry.stage.ui.SelectSoundClickListener
import com.lanmerel.symmetry.stage.ui.UI
import com.lanmerel.symmetry.stage.widget.CompleteWidget
import com.lanmerel.symmetry.util.Settings
import com.lanmerel.symmetry.util.Sounds

/**
 * A level in play: the start and result boards and the played copy of the start. It is added to
 * the game screen's stage, so its actions run there.
 */
abstract class AbstractLevel(
    val id: String,
    val chapter: Chapters,
    val startBoard: Board,
    val resultBoard: Board,
    val comment: String = "",
    val autoPrompts: Boolean = false,
    val preview: Boolean = false,
    val gameMode: GameMode = GameMode.CLASSIC
) : Actor() {

    val gameBoard: Board = Board.copy(startBoard)
    var solved = false
    /**
     * CLASSIC: tiles still to place; INSIDE_OUT: tiles still to remove.
     */
    var stepsRemain = countSteps()
    var inactiveTime = 0f

    val isPromptActive: Boolean
        get() = gameBoard.isPromptActive()

    /**
     * Shown once the level is solved and auto-next is off.
     */
    val nextLevelButton = Button(UI.getButtonStyle("next", "next").apply {
        listOf(up, down).forEach {
            it.minWidth = BaseScreen.WIDGET_ROW_SPACE
            it.minHeight = BaseScreen.WIDGET_ROW_SPACE
        }
    }).apply {
        isVisible = false
        addListener(object : SelectSoundClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                super.clicked(event, x, y)
                nextLevel(false)
            }
        })
    }

    abstract fun nextLevel(skip: Boolean)

    abstract fun complete()

    override fun act(delta: Float) {
        super.act(delta)
        inactiveTime += delta
    }

    private fun filled(board: Board) = board.tiles.sumOf { column -> column.count { it.value > 0 } }

    private fun countSteps() =
        if (gameMode == GameMode.CLASSIC) filled(resultBoard) - filled(gameBoard)
        else filled(gameBoard) - filled(resultBoard)

    /**
     * At 0 steps the level is solved when every tile matches the result; otherwise the wrong
     * tiles are rolled back, each calling this again.
     */
    fun updateStepsRemain() {
        stepsRemain = countSteps()
        if (stepsRemain != 0 || solved) return

        val matches = gameBoard.tiles.withIndex().all { (x, column) ->
            column.withIndex().all { (y, tile) -> tile.value == resultBoard.tiles[x][y].value }
        }
        if (matches) {
            solved = true
            // A tile still shaking from selectAndRollbackWrong has its reset queued: a prompt on it,
            // once cleared, stops its actions and puts it back into its grid slot.
            gameBoard.tiles.forEachIndexed { x, column ->
                column.forEachIndexed { y, tile ->
                    if (tile.actions.any { it is RepeatAction }) gameBoard.updatePrompt(Prompt(Prompt.Type.WRONG, x, y))
                }
            }
            gameBoard.updatePrompt(null)
            gameBoard.complete()
            Sounds.playSuccess()
            stage?.addActor(CompleteWidget())
            complete()
            if (Settings.autonext()) {
                addAction(Actions.sequence(Actions.delay(2f), Actions.run { nextLevel(false) }))
            } else {
                nextLevelButton.isVisible = true
            }
        } else {
            gameBoard.selectAndRollbackWrong(resultBoard, gameMode) { updateStepsRemain() }
        }
    }

    /**
     * Marks one tile that differs from the result: a tile that must go first, else one that must
     * come.
     */
    fun prompt() {
        val cells = gameBoard.tiles.indices.flatMap { x -> gameBoard.tiles[x].indices.map { y -> x to y } }
        val wrong = cells.firstOrNull { (x, y) ->
            val value = gameBoard.tiles[x][y].value
            value > 0 && gameBoard.tiles[x][y].active && value != resultBoard.tiles[x][y].value
        }
        if (wrong != null) {
            gameBoard.updatePrompt(Prompt(Prompt.Type.WRONG, wrong.first, wrong.second))
            return
        }
        val missing = cells.firstOrNull { (x, y) ->
            gameBoard.tiles[x][y].value == 0 && resultBoard.tiles[x][y].value > 0
        } ?: return
        gameBoard.updatePrompt(Prompt(Prompt.Type.INSERT, missing.first, missing.second))
    }

    /**
     * Puts the start board back.
     */
    fun rollback() {
        gameBoard.updatePrompt(null)
        Board.copyValues(startBoard, gameBoard)
        stepsRemain = countSteps()
    }
}
