/*
 * Turns touches on Tile actors into moves: a short press taps the tile, while holding the same
 * tile past 250 ms during a drag resets it once. touchDown records the tile and the time, and
 * touchDragged performs the reset and sets tileReset so it fires only once per press. touchUp then
 * either clears that state after a long press or taps the tile, and it queues a delayed prompt
 * when auto prompts are on.
 */
package com.lanmerel.symmetry.stage.game

import com.badlogic.gdx.scenes.scene2d.Action
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.lanmerel.symmetry.stage.game.level.AbstractLevel
import com.lanmerel.symmetry.stage.game.level.GameMode

class BoardListener(private val abstractLevel: AbstractLevel): ClickListener() {
    
    companion object {
        private const val LONG_TOUCH_TIME = 250
    }

    var tileReset = false
    /**
     * MAX_VALUE makes the elapsed time negative, so no press counts as long until touchDown stores
     * a real time.
     */
    var touchTimestamp = Long.MAX_VALUE
    var touchedTile: Tile? = null

    override fun touchDown(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int): Boolean {
        val target = event?.target
        if (target is Tile) {
            touchTimestamp = System.currentTimeMillis()
            touchedTile = target
            // Returning true makes scene2d route the following drag and up events to this
            // listener, while touches outside a Tile are declined.
            return true
        }
        return false
    }

    override fun touchDragged(event: InputEvent?, x: Float, y: Float, pointer: Int) {
        super.touchDragged(event, x, y, pointer)
        val target = event?.target
        if (target is Tile
                && !tileReset
                && System.currentTimeMillis() - touchTimestamp > LONG_TOUCH_TIME
                && target == touchedTile) {
            if (abstractLevel.solved) {
                return
            }
            // In classic mode an empty tile with no steps left cannot be changed, and touchUp
            // applies the same guard.
            if (abstractLevel.gameMode == GameMode.CLASSIC
                    && target.value == 0
                    && abstractLevel.stepsRemain <= 0) {
                return
            }
            target.reset()
            abstractLevel.gameBoard.updatePrompt(null)
            abstractLevel.updateStepsRemain()
            tileReset = true
            abstractLevel.inactiveTime = 0f
        }
    }

    override fun touchUp(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int) {
        super.touchUp(event, x, y, pointer, button)
        val target = event?.target as? Tile ?: return
        if (abstractLevel.solved) {
            return
        }
        if (abstractLevel.gameMode == GameMode.CLASSIC
                && target.value == 0
                && abstractLevel.stepsRemain <= 0) {
            return
        }
        // A long press on the same tile ends without a tap, whether or not touchDragged reset it,
        // and the state is cleared for the next touch.
        if (System.currentTimeMillis() - touchTimestamp > LONG_TOUCH_TIME
                && target == touchedTile) {
            touchTimestamp = Long.MAX_VALUE
            touchedTile = null
            tileReset = false
        } else {
            target.tap()
            abstractLevel.gameBoard.updatePrompt(null)
            abstractLevel.updateStepsRemain()
            abstractLevel.inactiveTime = 0f
        }
        // Runs after either branch: the action waits 0.25 s and returns true so it acts only once,
        // and it prompts only if steps still remain at that moment.
        if (abstractLevel.autoPrompts) {
            abstractLevel.addAction(Actions.sequence(
                Actions.delay(0.25f),
                object: Action() {
                    override fun act(delta: Float): Boolean {
                        if (abstractLevel.stepsRemain > 0) {
                            abstractLevel.prompt()
                        }
                        return true
                    }
                }
            ))
        }
    }
}
