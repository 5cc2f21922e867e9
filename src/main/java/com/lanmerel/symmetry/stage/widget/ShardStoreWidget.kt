/*
 * Builds a full-screen shard store page for a chapter. The page has the chapter's background image
 * with an animated background actor, and a header with a title, a wrapped message and the live
 * shard balance. Below that come a scrollable column of four widgets, starting with the daily
 * reward, and a back button. Nothing is laid out until init runs, which also fades the page in
 * over half a second, and the back button detaches the page and shows the main menu for the same
 * chapter.
 */
package com.lanmerel.symmetry.stage.widget

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.utils.Align
import com.lanmerel.symmetry.stage.asset.Assets
import com.lanmerel.symmetry.stage.game.level.Chapters
import com.lanmerel.symmetry.stage.screen.BaseScreen.Companion.GAME_WORLD_HEIGHT
import com.lanmerel.symmetry.stage.screen.BaseScreen.Companion.GAME_WORLD_WIDTH
import com.lanmerel.symmetry.stage.screen.BaseScreen.Companion.WIDGET_ROW_SPACE
import com.lanmerel.symmetry.stage.screen.LiveBackground
import com.lanmerel.symmetry.stage.screen.ScreenEnum
import com.lanmerel.symmetry.stage.screen.ScreenManager
import com.lanmerel.symmetry.stage.ui.LanguageUtils
import com.lanmerel.symmetry.stage.ui.UI
import com.lanmerel.symmetry.util.Sounds

class ShardStoreWidget (val chapter: Chapters): AbstractWidget() {

    /**
     * Each call appends a full set of rows and another fade-in action to this table.
     */
    fun init() {
        background(
            TextureRegionDrawable(
                Assets.findRegion(chapter.background)
            )
        )

        // Added with addActor rather than add, so it gets no cell and the table layout does not
        // position it. Being added before the cell actors, it is drawn behind them.
        addActor(LiveBackground(GAME_WORLD_WIDTH, GAME_WORLD_HEIGHT, 35))

        addHeader()
        addInfo()
        addButtons()

        color = color.apply { a = 0f }
        addAction(   // animation
            Actions.sequence(
                Actions.alpha(0.0f),
                Actions.alpha(1.0f, 0.5f))
        )

        // Makes the page size itself to its parent on each layout.
        setFillParent(true)
    }

    private fun addInfo() {
        val infoTable = Table()
        infoTable.add().spaceBottom(WIDGET_ROW_SPACE / 4).row()
        infoTable.add(ShardRewardWidget())
            .width(GAME_WORLD_WIDTH * 0.9f).expandY()
            .spaceBottom(WIDGET_ROW_SPACE).row()
        infoTable.add(MusicWidget())
            .width(GAME_WORLD_WIDTH * 0.9f).expandY()
            .spaceBottom(WIDGET_ROW_SPACE).row()
        infoTable.add(TileSkinWidget())
            .width(GAME_WORLD_WIDTH * 0.9f).expandY()
            .spaceBottom(WIDGET_ROW_SPACE).row()
        infoTable.add(TileColorSchemeWidget())
            .width(GAME_WORLD_WIDTH * 0.9f).expandY()
            .spaceBottom(WIDGET_ROW_SPACE).row()

        // The ScrollPane lets the four widgets scroll when their combined height exceeds the room
        // left for them.
        this.add(ScrollPane(infoTable))
            .spaceBottom(WIDGET_ROW_SPACE).width(GAME_WORLD_WIDTH * 0.9f).row()
    }

    private fun addHeader() {
        val headerTable = Table()

        with(headerTable) {
            add().row()
            add(Label(LanguageUtils["shards_widget_header"], UI.bigStyle))
                .center()
                .expandX()
                .space(WIDGET_ROW_SPACE / 2f)
                .row()

            add(Label(
                LanguageUtils["shards_widget_message"],
                UI.midGrayTextStyle).apply {
                // Wrapping depends on the cell below giving the label a fixed width of 0.9 of the
                // world width.
                setWrap(true)
                setAlignment(Align.center)
            })
                .top()
                .width(GAME_WORLD_WIDTH * 0.9f)
                .row()
        }

        this.add(headerTable)
            .width(GAME_WORLD_WIDTH * 0.9f)
            .top()
            .spaceBottom(WIDGET_ROW_SPACE / 2).row()

        // This cell is appended after headerTable is already placed in this table, which still
        // works because layout happens later. The default ShardsIcon shows the live balance.
        headerTable.add(ShardsIcon())
            .top()
            .right().space(WIDGET_ROW_SPACE / 2)
            .row()
    }

    private fun addButtons(){
        val buttonUnit = Table()
        val buttonPrevious = TextButton(LanguageUtils["button_back"], UI.buttonStyle)
        buttonPrevious.addListener(object: ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                // This remove() is the page's own, detaching it from its parent before the screen
                // changes.
                remove()
                Sounds.playExit()
                ScreenManager.showScreen(ScreenEnum.MAIN_MENU, chapter)
            }
        })

        with (buttonUnit) {
            add(buttonPrevious)
                .spaceBottom(WIDGET_ROW_SPACE / 2)
                .size(GAME_WORLD_WIDTH / 2f, GAME_WORLD_HEIGHT / 15f)
                .row()
            add().row()
        }

        // A bottom-aligned, full-width row keeps the back button under the scroll area.
        add(buttonUnit).bottom().expandX().fillX()
    }
}
