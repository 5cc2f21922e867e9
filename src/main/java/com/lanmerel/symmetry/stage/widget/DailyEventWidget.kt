/*
 * Shows a full-screen popup that hands out shards, where value is the amount shown by ShardsIcon
 * and passed to ShardsManager. init must be called after construction: it logs an analytics event,
 * builds the info table and the two buttons, then fades the widget in over half a second. Both
 * buttons pass value to ShardsManager.consumeEventShards and remove the widget, and the shop
 * button also opens a ShardStoreWidget on the same stage.
 */
package com.lanmerel.symmetry.stage.widget

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha
import com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.utils.Align
import com.lanmerel.symmetry.analytic.EventType
import com.lanmerel.symmetry.stage.asset.Assets
import com.lanmerel.symmetry.stage.game.energy.ShardsManager
import com.lanmerel.symmetry.stage.game.level.Chapters
import com.lanmerel.symmetry.stage.screen.BaseScreen.Companion.GAME_WORLD_HEIGHT
import com.lanmerel.symmetry.stage.screen.BaseScreen.Companion.GAME_WORLD_WIDTH
import com.lanmerel.symmetry.stage.screen.BaseScreen.Companion.WIDGET_ROW_SPACE
import com.lanmerel.symmetry.stage.ui.LanguageUtils
import com.lanmerel.symmetry.stage.ui.UI
import com.lanmerel.symmetry.util.StatisticAnalyzer

class DailyEventWidget(val value: Int) : AbstractWidget() {

    fun init() {
        // The event name and its parameter are both DAILY_EVENT plus the amount, so value 5 gives
        // DAILY_EVENT_5.
        StatisticAnalyzer.logEvent(EventType.DAILY_EVENT.name + "_" + value, EventType.DAILY_EVENT.name + "_" + value)
        addInfo()
        addButtons()

        // Alpha is zeroed directly as well as by the first action, so the widget is not drawn
        // opaque before its actions start.
        color.a = 0f;
        addAction(sequence(alpha(0f), alpha(1f, 0.5f)))
        setFillParent(true)
    }

    private fun addInfo() {
        val layout = Table()
        val label = Label(LanguageUtils["shards_message"], UI.smallTextStyle)
        val labelTutorial = Label(LanguageUtils["shard_tutorial"], UI.midGrayTextStyle)

        // Empty rows at the top here and at the bottom of the button table act as spacers.
        layout.add().row()
        layout.add(ICON).size(GAME_WORLD_WIDTH / 4f).top().center().space(WIDGET_ROW_SPACE).row()
        label.setAlignment(Align.center, Align.center)
        label.wrap = true
        labelTutorial.wrap = true
        labelTutorial.setAlignment(Align.center, Align.center)

        layout.add(label).expand().width(GAME_WORLD_WIDTH * 0.9f).spaceBottom(
            WIDGET_ROW_SPACE / 4
        ).row()
        layout.add(ShardsIcon(value)).spaceBottom(WIDGET_ROW_SPACE).row()
        // The tutorial text appears only the first time. The flag is set while the widget is being
        // built, so it counts as seen even if the player never reads it.
        if (!ShardsManager.tutorialShown()) {
            ShardsManager.tutorialShown(true)
            layout.add(labelTutorial).expand().width(GAME_WORLD_WIDTH * 0.9f).row()
        }
        this.add(layout).spaceBottom(WIDGET_ROW_SPACE).top().expand().fillX().row()
    }

    private fun addButtons() {
        val buttonTable = Table()
        val getButton = TextButton(LanguageUtils["button_collect"], UI.getButtonStyle("selected_button", "selected_button", Color.BLACK))
        getButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                ShardsManager.consumeEventShards(value)
                this@DailyEventWidget.remove()
            }
        })
        getButton.setColor(Color.SKY)
        val shopButton = TextButton(LanguageUtils["button_shard_shop"], UI.getButtonStyle("selected_button", "selected_button", Color.BLACK))
        shopButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                ShardsManager.consumeEventShards(value)
                val storeWidget = ShardStoreWidget(Chapters.ONE)
                // The store is added to the stage before this widget is removed, because remove()
                // detaches the widget and its stage reference becomes null.
                this@DailyEventWidget.stage.addActor(storeWidget)
                storeWidget.init()
                this@DailyEventWidget.remove()
            }
        })
        buttonTable.add(getButton).size(GAME_WORLD_WIDTH / 2f, GAME_WORLD_HEIGHT / 15f).spaceBottom(
            WIDGET_ROW_SPACE / 2
        ).row()
        // The shop button is taller than the collect button, a twelfth rather than a fifteenth of
        // the world height, and both are half the world width.
        buttonTable.add(shopButton).size(GAME_WORLD_WIDTH / 2f, GAME_WORLD_HEIGHT / 12f).spaceBottom(
            WIDGET_ROW_SPACE
        ).row()
        buttonTable.add().row()
        this.add(buttonTable).bottom().expandX().fillX()
    }

    companion object {
        /**
         * One Image is shared by every DailyEventWidget. A scene2d actor has a single parent, so
         * adding it to a new widget's table takes it out of any earlier one.
         */
        val ICON = Image(TextureRegionDrawable(Assets.findRegion("energy")))
    }
}
