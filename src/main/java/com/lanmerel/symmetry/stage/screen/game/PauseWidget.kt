/*
 * Pause overlay for a running level. init makes the widget fill its parent, builds a full-size
 * table with a settings title, a SettingsPanel and two buttons, then fades everything in over half
 * a second. GameScreen adds the widget to the stage before calling init. Resume removes the
 * overlay and leaves the level as it was, while exit switches to the main menu, passing along the
 * level's chapter.
 */
package com.lanmerel.symmetry.stage.screen.game

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.actions.RemoveActorAction
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.lanmerel.symmetry.stage.game.level.AbstractLevel
import com.lanmerel.symmetry.stage.screen.BaseScreen
import com.lanmerel.symmetry.stage.screen.ScreenEnum
import com.lanmerel.symmetry.stage.screen.ScreenManager
import com.lanmerel.symmetry.stage.screen.settings.SettingsPanel
import com.lanmerel.symmetry.stage.ui.LanguageUtils
import com.lanmerel.symmetry.stage.ui.UI
import com.lanmerel.symmetry.stage.widget.AbstractWidget
import com.lanmerel.symmetry.util.Sounds

class PauseWidget(val level: AbstractLevel) : AbstractWidget() {

    fun init() {
        setFillParent(true)

        addButtons()

        addAction(Actions.sequence(Actions.alpha(0f), Actions.alpha(1f, 0.5f)))
    }

    private fun addButtons() {
        val table = Table()
        table.setFillParent(true)

        addActor(table)

        // Empty first and last rows bracket the content. The expand on the settings row and on the
        // buttons row splits the free height between those two rows.
        table.add().row()

        table.add(
            Label(LanguageUtils.get("settings"), UI.bigStyle)
        )
            .center()
            .space(BaseScreen.WIDGET_ROW_SPACE / 2f)
            .row()

        table.add(SettingsPanel())
            .spaceBottom(BaseScreen.WIDGET_ROW_SPACE)
            .top()
            .expand()
            .row()

        val buttonResume = TextButton(
            LanguageUtils.get("button_resume"),
            UI.getButtonStyle("selected_button", "selected_button", Color.BLACK)
        )
        // addAction here belongs to the PauseWidget, because the listener is not an actor. So
        // RemoveActorAction takes the whole overlay, table included, off its parent.
        buttonResume.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) =

                addAction(
                    RemoveActorAction()
                )
        })

        val buttonExitGame = TextButton(
            LanguageUtils.get("button_exit_game"),
            UI.buttonStyle
        )
        buttonExitGame.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                Sounds.playExitGame()
                // Plays the exit sound first, then hands ScreenManager the main-menu target
                // together with this level's chapter.
                ScreenManager.showScreen(ScreenEnum.MAIN_MENU, level.chapter)
            }
        })

        val buttons = Table()
        // Both buttons share one size, 60% of the world width and a fifteenth of its height, with
        // half a row space between them.
        buttons.add(buttonResume).size(
            BaseScreen.GAME_WORLD_WIDTH * 0.6f,
            BaseScreen.GAME_WORLD_HEIGHT / 15f
        ).space(BaseScreen.WIDGET_ROW_SPACE / 2).row()
        buttons.add(buttonExitGame).size(BaseScreen.GAME_WORLD_WIDTH * 0.6f, BaseScreen.GAME_WORLD_HEIGHT / 15f).row()

        table.add(
            buttons
        ).spaceBottom(BaseScreen.WIDGET_ROW_SPACE)
            .bottom().expand()
            .row()

        table.add().row()
    }
}
