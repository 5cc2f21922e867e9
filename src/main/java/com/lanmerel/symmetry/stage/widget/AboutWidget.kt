/*
 * Builds a full-screen about panel that fades in over half a second: an icon and two wrapped,
 * centered localized texts at the top, and one OK button at the bottom that removes the panel.
 * Nothing is built until init() runs. It adds the info table and then the button table as rows of
 * this table, so the order of those two calls sets their vertical order.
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
import com.lanmerel.symmetry.stage.asset.Assets
import com.lanmerel.symmetry.stage.screen.BaseScreen.Companion.GAME_WORLD_HEIGHT
import com.lanmerel.symmetry.stage.screen.BaseScreen.Companion.GAME_WORLD_WIDTH
import com.lanmerel.symmetry.stage.screen.BaseScreen.Companion.WIDGET_ROW_SPACE
import com.lanmerel.symmetry.stage.ui.LanguageUtils
import com.lanmerel.symmetry.stage.ui.UI

class AboutWidget : AbstractWidget() {

    companion object {
        /**
         * One Image is shared by every AboutWidget; an actor has only one parent, so adding it to
         * a new table takes it out of any earlier one.
         */
        val ICON: Image = Image(TextureRegionDrawable(Assets.findRegion("heart")))
    }

    fun init() {
        addInfo()
        addButtons()
        // Alpha is zeroed on the color before the fade so the panel is not drawn opaque before its
        // first act; Actions.alpha(0f) then starts from 0 and raises alpha to 1 over 0.5 s.
        setColor(color.r, color.g, color.b, 0f)
        addAction(Actions.sequence(Actions.alpha(0f), Actions.alpha(1f, 0.5f)))
        setFillParent(true)
    }

    private fun addInfo() {
        val widgetRoot = Table()

        val messageLabel = Label(LanguageUtils.get("about_message"), UI.midTextStyle)
        val aboutDescriptionLabel = Label(LanguageUtils.get("about_desc"), UI.midGrayTextStyle)

        // The empty first row is a spacer above the icon.
        widgetRoot.add().row()
        // The icon is a square, a quarter of the world width on each side.
        widgetRoot.add(ICON)
            .size(GAME_WORLD_WIDTH / 4f)
            .top()
            .center()
            .space(WIDGET_ROW_SPACE)
        widgetRoot.row()
        messageLabel.setAlignment(Align.center, Align.center)
        // Wrapping only takes effect because the cells below give both labels a fixed width of 90%
        // of the world width.
        messageLabel.setWrap(true)
        aboutDescriptionLabel.setWrap(true)
        aboutDescriptionLabel.setAlignment(Align.center, Align.center)
        widgetRoot.add(messageLabel)
            .expand()
            .width(GAME_WORLD_WIDTH * 0.9f)
            .spaceBottom(WIDGET_ROW_SPACE / 4)
            .row()
        widgetRoot.add(aboutDescriptionLabel)
            .expand()
            .width(GAME_WORLD_WIDTH * 0.9f)
            .spaceBottom(WIDGET_ROW_SPACE / 4)
            .row()

        add(widgetRoot)
            .spaceBottom(WIDGET_ROW_SPACE)
            .top()
            .expand()
            .fillX()
            .row()
    }

    private fun addButtons() {
        val messageButtonsContainer = Table()

        val closeButton =
            TextButton(
                LanguageUtils.get("button_ok"),
                UI.getButtonStyle("selected_button", "selected_button", Color.BLACK)
            )
        closeButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                // Removes only this panel from its parent; no screen change follows.
                this@AboutWidget.remove()
            }
        })
        closeButton.setColor(Color.WHITE)
        messageButtonsContainer.add(closeButton)
            .size(GAME_WORLD_WIDTH / 2f, GAME_WORLD_HEIGHT / 15f)
            .spaceBottom(WIDGET_ROW_SPACE)
            .row()
        // Spacing is only applied between cells, not at the table edge, so this empty last row
        // makes the button's spaceBottom show below it.
        messageButtonsContainer.add().row()

        add(messageButtonsContainer)
            .bottom()
            .expandX()
            .fillX()
    }

}
