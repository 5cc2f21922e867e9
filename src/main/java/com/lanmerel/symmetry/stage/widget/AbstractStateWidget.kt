/*
 * Base for panels that report a task in progress: an alert table shows an in-progress text, then
 * complete() swaps it for a green success text or a salmon failure text. Subclasses supply the
 * three texts. On success, onComplete() runs one second later and by default removes the panel and
 * opens the main menu.
 */
package com.lanmerel.symmetry.stage.widget

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.Action
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.utils.Align
import com.lanmerel.symmetry.stage.screen.BaseScreen.Companion.GAME_WORLD_HEIGHT
import com.lanmerel.symmetry.stage.screen.BaseScreen.Companion.GAME_WORLD_WIDTH
import com.lanmerel.symmetry.stage.screen.ScreenEnum
import com.lanmerel.symmetry.stage.screen.ScreenManager
import com.lanmerel.symmetry.stage.ui.UI

abstract class AbstractStateWidget : AbstractWidget() {
    val alertWidget: Table = Table()
    private val alertWidgetStateLabel: Label

    init {
        // The alert starts fully transparent and addAlertWidget() fades it in. It is 80% by 20% of
        // the world size, and the label is 80% of the alert's width, which is 64% of the world
        // width.
        alertWidget.color.a = 0f
        alertWidget.setSize(GAME_WORLD_WIDTH * 0.8f, GAME_WORLD_HEIGHT * 0.2f)
        alertWidgetStateLabel = Label("", UI.midTextStyle)
        alertWidgetStateLabel.setWrap(true)
        alertWidgetStateLabel.setAlignment(Align.center, Align.center)
        alertWidget.add(alertWidgetStateLabel)
            .width(alertWidget.width * 0.8f)

    }

    /**
     * This does not attach alertWidget to any parent, so it must already be on the stage for the
     * 0.3 s fade to run.
     */
    fun addAlertWidget() {
        alertWidget.addAction(Actions.sequence(Actions.alpha(0f), Actions.alpha(1f, 0.3f)))
        alertWidgetStateLabel.setText(getStateInProgressLabel())
        alertWidgetStateLabel.setColor(Color.WHITE)
    }

    open fun onComplete() {
        this.remove()
        ScreenManager.showScreen(
            ScreenEnum.MAIN_MENU
        )
    }

    fun complete(successful: Boolean) {
        if (successful) {
            alertWidgetStateLabel.setText(getStateSuccessfulLabel())
            alertWidgetStateLabel.setColor(Color.CHARTREUSE)
            // The delayed call is an action on this widget, so it fires only while the widget
            // stays on the stage; returning true ends the action after one call.
            this.addAction(
                Actions.sequence(
                    Actions.delay(1f),
                    object : Action() {
                        override fun act(delta: Float): Boolean {
                            onComplete()
                            return true
                        }
                    }
                )
            )
        } else {
            // On failure the panel stays open, with no delay and no navigation.
            alertWidgetStateLabel.setText(getStateFailedLabel())
            alertWidgetStateLabel.setColor(Color.SALMON)
        }
    }


    protected abstract fun getStateInProgressLabel(): String
    protected abstract fun getStateSuccessfulLabel(): String
    protected abstract fun getStateFailedLabel(): String

}
