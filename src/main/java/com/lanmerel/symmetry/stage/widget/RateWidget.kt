/*
 * Builds a full-screen prompt asking the player to rate the game for a reward of shards and
 * prompts, and fades it in over half a second. init first reads the saved show-rate setting and
 * either stacks three tables (message with reward icons, an on/off toggle for future showings,
 * rate and no buttons) or removes the widget. The toggle saves its choice at once but does not
 * close the prompt. Rating logs an event, stores a flag in the "rated" preferences, opens the
 * store link, grants both rewards and removes the widget.
 */
package com.lanmerel.symmetry.stage.widget

import com.badlogic.gdx.Gdx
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
import com.lanmerel.symmetry.stage.game.Prompts
import com.lanmerel.symmetry.stage.game.energy.ShardsManager
import com.lanmerel.symmetry.stage.screen.BaseScreen.Companion.GAME_WORLD_HEIGHT as HEIGHT
import com.lanmerel.symmetry.stage.screen.BaseScreen.Companion.GAME_WORLD_WIDTH as WIDTH
import com.lanmerel.symmetry.stage.screen.BaseScreen.Companion.WIDGET_ROW_SPACE
import com.lanmerel.symmetry.stage.ui.LanguageUtils
import com.lanmerel.symmetry.stage.ui.UI
import com.lanmerel.symmetry.util.Settings
import com.lanmerel.symmetry.util.Sounds
import com.lanmerel.symmetry.util.StatisticAnalyzer

class RateWidget : AbstractWidget() {

    fun init() {
        // With the setting off nothing is built; remove() only detaches a widget that already has
        // a parent, so init called before adding it leaves an empty widget.
        if (Settings.showRateWidget()) {
            addInfo()
            addShowMessage()
            addButtons()
            // Alpha is zeroed directly as well as by the first action, so the widget is invisible
            // from the moment init returns, before the fade's first act() step.
            color.a = 0f
            this.addAction((Actions.sequence(Actions.alpha(0f), Actions.alpha(1.0f, 0.5f))))
            this.setFillParent(true)
        } else {
            this.remove()
        }
    }

    private fun addInfo() {
        val table = Table()
        val message = LanguageUtils.get("rate_message")
        val info = Label(message, UI.smallTextStyle)

        table.add().row()
        // ICON is one shared Image, and an actor has only one parent, so adding it here takes it
        // out of any earlier RateWidget. A quarter of the world width, e.g. 120 for a width of
        // 480.
        table.add(ICON).size(WIDTH / 4f).top().center().space(WIDGET_ROW_SPACE).row()

        info.setAlignment(Align.center)
        info.wrap = true
        // Info and reward labels wrap at 90% of the world width, e.g. 432 for a width of 480.
        table.add(info).expand().width(WIDTH * 0.9f).row()

        val rewardMessage = LanguageUtils.get("reward_rate_message")
        val reward = Label(rewardMessage, UI.smallTextStyle)
        table.add(reward).expand().spaceTop(WIDGET_ROW_SPACE).spaceBottom(WIDGET_ROW_SPACE / 2).width(WIDTH * 0.9f).row()
        reward.setAlignment(Align.center)
        reward.wrap = true
        val rewardTable = Table()
        // Icons are 80% of the row spacing, e.g. 32 for a spacing of 40; each number shown beside
        // them comes from the same constant the rate click grants.
        rewardTable.add(Image(Assets.findRegion("energy"))).size(WIDGET_ROW_SPACE * 0.8f)
        rewardTable.add(Label("$RATE_ENERGY_GIFT_VALUE", UI.smallTextStyle)).row()
        rewardTable.add(Image(Assets.findRegion("prompt"))).size(WIDGET_ROW_SPACE * 0.8f)
        rewardTable.add(Label("$RATE_PROMPT_GIFT_VALUE", UI.smallTextStyle))
        table.add(rewardTable).expand().width(WIDTH * 0.9f).row()

        this.add(table).spaceBottom(WIDGET_ROW_SPACE).top().expand().fillX().row()
    }

    private fun addShowMessage() {
        val table = Table()

        val messageLabel = LanguageUtils.get("show_next_time")
        val showNextTimeMessage = Label(messageLabel, UI.midGrayTextStyle)
        table.add(showNextTimeMessage).spaceBottom(WIDGET_ROW_SPACE / 2).left().expandX()

        val on = LanguageUtils.get("button_on")
        val onLabel = Label(on, UI.smallTextStyle)
        // addShowMessage runs only after init found the setting on, so onLabel starts fully opaque
        // and offLabel dimmed to 0.4.
        onLabel.color.a = if (Settings.showRateWidget()) 1f else 0.4f
        val off = LanguageUtils.get("button_off")
        val offLabel = Label(off, UI.smallTextStyle)
        offLabel.color.a = if (Settings.showRateWidget()) 0.4f else 1f

        // Either label swaps the highlight and saves the choice immediately; the widget stays open
        // and the value is read again only on the next init.
        onLabel.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                offLabel.color.a = 0.4f
                onLabel.color.a = 1f
                Settings.showRateWidget(true)
            }
        })
        offLabel.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                onLabel.color.a = 0.4f
                offLabel.color.a = 1f
                Settings.showRateWidget(false)
                StatisticAnalyzer.logEvent(EventType.REVIEW_REJECTED.name, EventType.REVIEW_REJECTED.name)
            }
        })

        table.add(onLabel).right().space(WIDGET_ROW_SPACE / 3)
        table.add(offLabel).right()

        this.add(table).width(WIDTH * 0.8f).center().spaceBottom(WIDGET_ROW_SPACE).row()
    }

    private fun addButtons() {
        val table = Table()
        val rateBtn = TextButton(LanguageUtils.get("button_rate"), UI.getButtonStyle("selected_button", "selected_button", Color.BLACK))
        rateBtn.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                StatisticAnalyzer.logEvent(EventType.REVIEW.name, EventType.REVIEW.name)
                // Preferences reach storage only on flush(), which here happens before the store
                // link is opened.
                RATE_PREF.putBoolean("rated", true)
                RATE_PREF.flush()
                Gdx.net.openURI(PLAY_STORE_LINK)
                // Rewards are granted on the click itself, with no check that a rating was sent.
                ShardsManager.addShards(RATE_ENERGY_GIFT_VALUE)
                Prompts.add(RATE_PROMPT_GIFT_VALUE)
                // Resolves to the widget's own Actor.remove(), as ClickListener has none,
                // detaching the whole prompt.
                remove()
            }
        })
        // Buttons are half the world width by a fifteenth of its height, e.g. 240 by about 53 for
        // a 480 by 800 world.
        table.add(rateBtn).size(WIDTH / 2f, HEIGHT / 15f).spaceBottom(WIDGET_ROW_SPACE / 2).row()

        val backBtn = TextButton(LanguageUtils.get("button_no"), UI.buttonStyle)
        backBtn.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                Sounds.playExit()
                StatisticAnalyzer.logEvent(EventType.REVIEW_EXIT.name, EventType.REVIEW_EXIT.name)
                remove()
            }
        })
        table.add(backBtn).spaceBottom(WIDGET_ROW_SPACE).size(WIDTH / 2f, HEIGHT / 15f).row()

        table.add().row()
        this.add(table).bottom().expandX().fillX()
    }

    companion object {
        private const val PLAY_STORE_LINK = "https://play.google.com/store/apps/details?id=com.lanmerel.symmetry"
        private var RATE_ENERGY_GIFT_VALUE = 150
        private var RATE_PROMPT_GIFT_VALUE = 10
        /**
         * Companion values are built once when the class loads, so Gdx.app must be set and Assets
         * must hold the heart region before RateWidget is first used.
         */
        private val RATE_PREF = Gdx.app.getPreferences("rated")
        val ICON = Image(TextureRegionDrawable(Assets.findRegion("heart")))
    }
}
