/*
 * Builds a full-screen dialog that offers to skip the current level, in three stacked rows: an
 * icon with a wrapped message, an on/off choice for showing this dialog again, and skip and cancel
 * buttons. init must be called after construction; it adds the rows top to bottom and then fades
 * the widget in. Skip logs an analytics event and asks the level to advance, while cancel only
 * removes the widget. Each on/off click is written to Settings straight away, whichever final
 * button is pressed.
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
import com.lanmerel.symmetry.stage.asset.Assets
import com.lanmerel.symmetry.stage.game.level.AbstractLevel
import com.lanmerel.symmetry.stage.screen.BaseScreen
import com.lanmerel.symmetry.stage.ui.LanguageUtils
import com.lanmerel.symmetry.stage.ui.UI
import com.lanmerel.symmetry.util.Settings
import com.lanmerel.symmetry.util.StatisticAnalyzer

class SkipLevelWidget(val level: AbstractLevel) : AbstractWidget() {


    /**
     * Row order follows call order, because each helper ends its cell with row(). Alpha is also
     * set to 0 directly so the widget starts transparent before the action first runs; the
     * sequence then snaps alpha to 0 and tweens it to 1 over 0.5 seconds.
     */
    fun init() {
        addInfo()
        addShowMessage()
        addButtons()
        addAction(Actions.sequence(Actions.alpha(0f), Actions.alpha(1f, 0.5f)))
        color.a = 0f
        setFillParent(true)
    }

    private fun addShowMessage() {
        val table = Table()

        table.add(Label(LanguageUtils.get("show_next_time"), UI.midGrayTextStyle))
            .spaceBottom(BaseScreen.WIDGET_ROW_SPACE/2)
            .left().expandX()

        val buttonOn = Label(LanguageUtils.get("button_on"), UI.smallTextStyle)
        // The label at alpha 1 marks the stored choice and the other is dimmed to 0.4; with the
        // setting true, on shows at 1 and off at 0.4.
        buttonOn.color.a = if (Settings.showSkipWidget()) 1f else 0.4f

        val buttonOff = Label(LanguageUtils.get("button_off"), UI.smallTextStyle)
        buttonOff.color.a = if (Settings.showSkipWidget()) 0.4f else 1f

        // Each click swaps the two alphas and saves the choice at once, so it persists even if the
        // player then closes the dialog with no.
        buttonOn.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                buttonOff.color.a = 0.4f
                buttonOn.color.a = 1f
                Settings.showSkipWidget(true)
            }
        })

        buttonOff.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                buttonOn.color.a = 0.4f
                buttonOff.color.a = 1f
                Settings.showSkipWidget(false)
            }
        })

        table.add(buttonOn).right().space(BaseScreen.WIDGET_ROW_SPACE / 3)
        table.add(buttonOff).right()

        // The row is 80 percent of the world width; expandX on the first label pushes both choices
        // to the right.
        add(table).width(BaseScreen.GAME_WORLD_WIDTH * 0.8f)
            .center()
            .spaceBottom(BaseScreen.WIDGET_ROW_SPACE)
            .row()
    }

    private fun addInfo() {
        val table = Table()

        val message = LanguageUtils.get("skip_level_message")
        val messageLabel = Label(message, UI.midTextStyle)

        table.add().row()

        // The icon cell is a square a quarter of the world width.
        table.add(SKIP)
                .size(BaseScreen.GAME_WORLD_WIDTH / 4f)
                .top()
                .center()
                .space(BaseScreen.WIDGET_ROW_SPACE)
                .row()

        messageLabel.setAlignment(Align.center, Align.center)
        // Wrapping relies on the fixed cell width set below, 90 percent of the world width, to
        // know where to break lines.
        messageLabel.setWrap(true)
        table.add(messageLabel).expand().width(BaseScreen.GAME_WORLD_WIDTH * 0.9f).row()

        add(table).spaceBottom(BaseScreen.WIDGET_ROW_SPACE).top().expand().fillX().row()
    }

    private fun addButtons() {
        val table = Table()
        var buttonText = LanguageUtils.get("button_skip_level")
        val buttonYes = TextButton(buttonText, UI.getButtonStyle("selected_button", "selected_button", Color.BLACK))
        buttonYes.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                // The event type name is sent as both the event and its value, before the level is
                // told to advance.
                StatisticAnalyzer.logEvent(EventType.SKIP_LEVEL.name, EventType.SKIP_LEVEL.name)
                level.nextLevel(true)
            }
        })
        table.add(buttonYes)
                .size(BaseScreen.GAME_WORLD_WIDTH / 2f, BaseScreen.GAME_WORLD_HEIGHT / 15f)
                .spaceBottom(BaseScreen.WIDGET_ROW_SPACE / 2)
                .row()

        buttonText = LanguageUtils.get("button_no")
        val buttonNo = TextButton(buttonText, UI.buttonStyle)
        buttonNo.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                // Only this widget is removed; the level is left as it was.
                remove()
            }
        })
        table.add(buttonNo)
                .spaceBottom(BaseScreen.WIDGET_ROW_SPACE)
                .size(BaseScreen.GAME_WORLD_WIDTH / 2f, BaseScreen.GAME_WORLD_HEIGHT / 15f)
                .row()

        table.add().row()

        add(table)
                .bottom()
                .expandX()
                .fillX()
    }

    companion object {
        /**
         * One Image is shared by every instance; a scene2d actor has a single parent, so each
         * widget that adds it takes it from any earlier one.
         */
        val SKIP: Image = Image(TextureRegionDrawable(Assets.findRegion("next")))
    }
}
