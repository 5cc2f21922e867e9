/*
 * Builds the chapter screen: a table that fades in and holds an animated background, a row of mode
 * tabs, a scroll pane of level grids and a menu button. The classic and inside-out level grids are
 * built once, when the screen is constructed. Clicking a tab only swaps which grid sits in the
 * scroll pane, so nothing is rebuilt. The tab listeners share one local reference to the selected
 * tab, which lets them clear the old underline before marking the new one.
 */
package com.lanmerel.symmetry.stage.screen.chapter

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.lanmerel.symmetry.stage.asset.Assets
import com.lanmerel.symmetry.stage.game.level.ChapterManager
import com.lanmerel.symmetry.stage.game.level.Chapters
import com.lanmerel.symmetry.stage.game.level.GameMode
import com.lanmerel.symmetry.stage.screen.BaseScreen
import com.lanmerel.symmetry.stage.screen.LiveBackground
import com.lanmerel.symmetry.stage.screen.ScreenEnum
import com.lanmerel.symmetry.stage.screen.ScreenManager
import com.lanmerel.symmetry.stage.ui.ExitSoundClickListener
import com.lanmerel.symmetry.stage.ui.LanguageUtils
import com.lanmerel.symmetry.stage.ui.SelectSoundClickListener
import com.lanmerel.symmetry.stage.ui.UI

class ChapterScreen(val chapter : Chapters) : BaseScreen() {

    private val content = Table()
    private var background = TextureRegionDrawable(Assets.findRegion(chapter.background))
    val loaded = ChapterManager.getChapter(chapter.value)
    /**
     * Both grids are built eagerly here, so their button states reflect level progress as it
     * stands when this screen is created.
     */
    internal val modesToLevels = mapOf(
        GameMode.CLASSIC to ChapterTable(loaded, GameMode.CLASSIC),
        GameMode.INSIDE_OUT to ChapterTable(loaded, GameMode.INSIDE_OUT)
    )

    init {
        content.background = background
    }

    override fun buildStage() {

        val pane = ScrollPane(null)
        val topActions = Table()
        val backgroundEffect = LiveBackground(GAME_WORLD_WIDTH, GAME_WORLD_HEIGHT, 35)

        // Added with addActor rather than add, so the effect gets no table cell and stays out of
        // the row layout.
        content.addActor(backgroundEffect)

        // An empty leading row; with the trailing empty cell added at the end, it frames the
        // widget rows.
        content.add().row()

        content.add(topActions).expandX().space(WIDGET_ROW_SPACE).row()
        content.add(pane).size(GAME_WORLD_WIDTH * 1f, GAME_WORLD_HEIGHT * 0.65f).space(WIDGET_ROW_SPACE).row()

        // Captured by every tab's click listener, so all tabs read and update the same selection.
        var currentModeButton : ModeButton? = null
        for(mode : GameMode in GameMode.values()){

            val modeButton = ModeButton(mode)

            topActions.add(modeButton).spaceRight(WIDGET_ROW_SPACE).expand()
            modeButton.addListener(object : SelectSoundClickListener(){
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    super.clicked(event, x, y)
                    // Un-highlights the previous tab before highlighting this one, so only one
                    // underline is ever visible.
                    currentModeButton?.active(false)
                    modeButton.active(true)
                    currentModeButton = modeButton
                    pane.actor = modesToLevels[mode]
                }
            })
            // Classic starts selected, and its grid fills the pane before any click.
            if(mode == GameMode.CLASSIC){
                currentModeButton = modeButton
                modeButton.active(true)
                pane.actor = modesToLevels[GameMode.CLASSIC]
            }
        }

        val buttons = Table()
        val menuButton = TextButton(LanguageUtils.get("button_menu"), UI.buttonStyle)
        menuButton.addListener(object : ExitSoundClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                super.clicked(event, x, y)
                ScreenManager.showScreen(ScreenEnum.MAIN_MENU, chapter)
            }
        })

        buttons.add(menuButton).size(GAME_WORLD_WIDTH/2f, GAME_WORLD_HEIGHT/15f).center().row()
        // Keeps the RGB of the buttons but sets alpha to 0, so the fade-in below animates the
        // whole table from invisible to opaque over 0.7 seconds.
        content.setColor(buttons.color.r, buttons.color.g, buttons.color.b, 0f)
        content.add(buttons).space(WIDGET_ROW_SPACE).row()
        content.add()

        content.addAction(Actions.fadeIn(0.7f))
        // Makes the table span its parent, so the sized pane and buttons are laid out against the
        // full stage.
        content.setFillParent(true)

        addActor(content)
    }

    /**
     * Clears only pending actions, such as an unfinished fade-in.
     */
    override fun dispose() {
        content.clearActions()
    }

    override fun hide() {
    }

    override fun pause() {
    }

    override fun resume() {
    }
}
