/*
 * Shows a full-screen confirmation for saving the game, faded in from transparent over half a
 * second. A header table holds the shared save icon, the wrapped message and the inherited
 * alertWidget; a second table below holds the save and back buttons. Save logs SAVE_STATE, calls
 * addAlertWidget, then passes this widget to GameSaveManager.save; the overrides supply the
 * localized in-progress, success and failure texts.
 */
package com.lanmerel.symmetry.stage.widget

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.utils.Align
import com.lanmerel.symmetry.analytic.EventType
import com.lanmerel.symmetry.save.GameSaveManager
import com.lanmerel.symmetry.stage.asset.Assets
import com.lanmerel.symmetry.stage.screen.BaseScreen.Companion.GAME_WORLD_HEIGHT as HEIGHT
import com.lanmerel.symmetry.stage.screen.BaseScreen.Companion.GAME_WORLD_WIDTH as WIDTH
import com.lanmerel.symmetry.stage.screen.BaseScreen.Companion.WIDGET_ROW_SPACE
import com.lanmerel.symmetry.stage.ui.LanguageUtils
import com.lanmerel.symmetry.stage.ui.UI
import com.lanmerel.symmetry.util.StatisticAnalyzer

class SaveWidget : AbstractStateWidget() {

    fun init() {
        addInfo()
        addButtons()
        // Zeroing alpha directly keeps the widget invisible until the fade action takes its first
        // step on act().
        color.a = 0f
        this.addAction((Actions.sequence(Actions.alpha(0f), Actions.alpha(1.0f, 0.5f))))
        this.setFillParent(true)
    }

    private fun addInfo() {
        val table = Table()
        val message = LanguageUtils.get("save_message")
        val info = Label(message, UI.smallTextStyle)

        table.add().row()
        // SAVE is one Image for the whole class, so adding it here takes it from any earlier
        // SaveWidget; it is a quarter of the world width square.
        table.add(SAVE).size(WIDTH / 4f).top().center().space(WIDGET_ROW_SPACE).row()

        info.setAlignment(Align.center)
        info.wrap = true
        // Message wraps at 75% of the world width, e.g. 360 for a width of 480.
        table.add(info).expand().width(WIDTH * 0.75f).row()

        table.add(alertWidget).expand().space(WIDGET_ROW_SPACE).row()

        this.add(table).spaceBottom(WIDGET_ROW_SPACE).top().expand().fillX().row()
    }

    private fun addButtons() {
        val table = Table()
        val saveBtn = TextButton(LanguageUtils.get("button_save_game"), UI.getButtonStyle("selected_button", "selected_button", Color.BLACK))
        saveBtn.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                StatisticAnalyzer.logEvent(EventType.SAVE_STATE.name, EventType.SAVE_STATE.name)
                addAlertWidget()
                // this@SaveWidget hands over the widget rather than the listener; addAlertWidget
                // is called first so it has already run when the save starts.
                GameSaveManager.save(this@SaveWidget)
            }
        })
        table.add(saveBtn).size(WIDTH / 2f, HEIGHT / 15f).spaceBottom(WIDGET_ROW_SPACE / 2).row()

        val backBtn = TextButton(LanguageUtils.get("button_no"), UI.buttonStyle)
        backBtn.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                // Calls the widget's own Actor.remove(), dropping it from its parent without
                // logging anything.
                remove()
            }
        })
        table.add(backBtn).spaceBottom(WIDGET_ROW_SPACE).size(WIDTH / 2f, HEIGHT / 15f).row()

        table.add().row()
        this.add(table).bottom().expandX().fillX()
    }

    /**
     * Texts are fetched through LanguageUtils on each call, not cached.
     */
    override fun getStateInProgressLabel(): String {
        return LanguageUtils.get("state_in_progress")
    }

    override fun getStateSuccessfulLabel(): String {
        return LanguageUtils.get("state_successful")
    }

    override fun getStateFailedLabel(): String {
        return LanguageUtils.get("state_failed")
    }

    companion object {
        val SAVE = Image(TextureRegionDrawable(Assets.findRegion("ggs_save")))
    }
}
