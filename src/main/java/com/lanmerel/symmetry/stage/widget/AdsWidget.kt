/*
 * Shows a full-screen prompt before a level that offers watching an ad or opening the shop, plus
 * an on/off toggle for showing this prompt next time. init() decides which path runs. With the
 * prompt turned off in Settings, it shows an ad and goes straight to the game screen for the
 * level. Otherwise it builds the icon and texts, the toggle row and the two buttons, fades in, and
 * polls every 0.3 s so that a purchase making the user VIP or ad-free skips to the level. The
 * watch button, the else branch and the poll each remove this widget before opening the game
 * screen for the same level.
 */
package com.lanmerel.symmetry.stage.widget

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.Action
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.utils.Align
import com.lanmerel.symmetry.ads.AdsController
import com.lanmerel.symmetry.analytic.EventType
import com.lanmerel.symmetry.purchase.Purchaser
import com.lanmerel.symmetry.stage.asset.Assets
import com.lanmerel.symmetry.stage.game.level.AbstractLevel
import com.lanmerel.symmetry.stage.game.level.LevelMode
import com.lanmerel.symmetry.stage.screen.BaseScreen.Companion.GAME_WORLD_HEIGHT
import com.lanmerel.symmetry.stage.screen.BaseScreen.Companion.GAME_WORLD_WIDTH
import com.lanmerel.symmetry.stage.screen.BaseScreen.Companion.WIDGET_ROW_SPACE
import com.lanmerel.symmetry.stage.screen.ScreenEnum
import com.lanmerel.symmetry.stage.screen.ScreenManager
import com.lanmerel.symmetry.stage.screen.donate.ShopWidget
import com.lanmerel.symmetry.stage.ui.LanguageUtils
import com.lanmerel.symmetry.stage.ui.UI
import com.lanmerel.symmetry.util.Settings
import com.lanmerel.symmetry.util.StatisticAnalyzer

class AdsWidget(val level: AbstractLevel) : AbstractWidget() {

    companion object {
        /**
         * This is a separate Image from AboutWidget's, so the two panels never take the icon from
         * each other; every AdsWidget shares this one.
         */
        val ICON: Image = Image(TextureRegionDrawable(Assets.findRegion("heart")))
    }

    fun init() {
        if (Settings.showAdsWidget()) {
            addInfo()
            addShowMessage()
            addButtons()
            setColor(color.r, color.g, color.b, 0f)
            addAction(Actions.sequence(Actions.alpha(0f), Actions.alpha(1f, 0.5f)))
            setFillParent(true)
            // Skip straight to the level once the user no longer has to see ads
            this.addAction(
                Actions.forever(
                    Actions.sequence(
                        Actions.delay(0.3f), object : Action() {
                            override fun act(delta: Float): Boolean {
                                if (Purchaser.vipUser() || Purchaser.noADSUser()) {
                                    this@AdsWidget.remove()
                                    ScreenManager.showScreen(
                                        ScreenEnum.GAME,
                                        LevelMode.LEVEL,
                                        level
                                    )
                                }
                                // Returning true ends each pass so the sequence restarts with the
                                // delay; the check repeats every 0.3 s until a purchase is seen.
                                return true
                            }
                        }
                    )
                )
            )
        } else {
            // When the prompt is turned off, the ad is shown without asking; remove() does nothing
            // here if the widget has no parent yet.
            AdsController.showAds(level)
            this.remove()
            ScreenManager.showScreen(
                ScreenEnum.GAME,
                LevelMode.LEVEL,
                level
            )
        }
    }

    private fun addInfo() {
        val widgetRoot = Table()
        val label = Label(LanguageUtils.get("ads_message"), UI.smallTextStyle)
        widgetRoot.add().row()
        widgetRoot.add(ICON)
            .size(GAME_WORLD_WIDTH / 4f)
            .top()
            .center()
            .space(WIDGET_ROW_SPACE)
        widgetRoot.row()
        label.setAlignment(Align.center, Align.center)
        label.setWrap(true)
        // The message and the description both wrap within 90% of the world width; the description
        // is pinned to the top of its cell.
        widgetRoot.add(label)
            .expand()
            .width(GAME_WORLD_WIDTH * 0.9f)
            .spaceBottom(WIDGET_ROW_SPACE / 2)
            .row()
        val descriptionLabel =
            Label(LanguageUtils.get("shop_desc"), UI.midGrayTextStyle)
        descriptionLabel.setWrap(true)
        descriptionLabel.setAlignment(Align.center, Align.center)
        widgetRoot.add(descriptionLabel)
            .top()
            .width(GAME_WORLD_WIDTH * 0.9f)
            .row()

        add(widgetRoot)
            .spaceBottom(WIDGET_ROW_SPACE)
            .top()
            .expand()
            .fillX()
            .row()
    }

    private fun addShowMessage() {
        val chooseContainer = Table()
        val showMessageLabel =
            Label(LanguageUtils.get("show_next_time"), UI.midGrayTextStyle)
        // expandX on the text pushes the two toggle labels to the right end of the row.
        chooseContainer.add(showMessageLabel)
            .spaceBottom(WIDGET_ROW_SPACE / 2)
            .left()
            .expandX()

        val showOnButton =
            Label(LanguageUtils.get("button_on"), UI.smallTextStyle)
        // Full alpha marks the selected option and 0.4 marks the other. This row is only built
        // while the setting is on, so "on" starts at 1 and "off" at 0.4.
        showOnButton.color.a = if (Settings.showAdsWidget()) 1f else 0.4f

        val showOffButton =
            Label(LanguageUtils.get("button_off"), UI.smallTextStyle)
        showOffButton.color.a =
            if (Settings.showAdsWidget()) 0.4f else 1f

        showOnButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                showOffButton.color.a = 0.4f
                showOnButton.color.a = 1f
                // Only the setting is saved and the prompt stays open; the new value is read on
                // the next init().
                Settings.showAdsWidget(true)
            }
        })

        showOffButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                showOnButton.color.a = 0.4f
                showOffButton.color.a = 1f

                Settings.showAdsWidget(false)
                // Only turning the prompt off is logged; turning it back on is not.
                StatisticAnalyzer.logEvent(
                    EventType.ADS_WARN_DISABLED.name,
                    EventType.ADS_WARN_DISABLED.name
                )
            }
        })
        chooseContainer.add(showOnButton)
            .right()
            .space(WIDGET_ROW_SPACE / 3)
        chooseContainer.add(showOffButton)
            .right()


        add(chooseContainer)
            .width(GAME_WORLD_WIDTH * 0.8f)
            .center()
            .spaceBottom(WIDGET_ROW_SPACE)
            .row()
    }

    private fun addButtons() {
        val messageButtonsContainer = Table()
        val watchAdsButton =
            TextButton(
                LanguageUtils.get("button_watch_ads"),
                UI.getButtonStyle("selected_button", "selected_button", Color.BLACK)
            )
        watchAdsButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                // The click is logged as a refill before the ad is requested.
                StatisticAnalyzer.logEvent(
                    EventType.REFILL.name,
                    EventType.REFILL.name
                )
                // The same level goes to the ad controller and then to the game screen.
                AdsController.showAds(level)
                this@AdsWidget.remove()
                ScreenManager.showScreen(
                    ScreenEnum.GAME,
                    LevelMode.LEVEL,
                    level
                )
            }
        })

        val noAdsButton =
            TextButton(
                LanguageUtils.get("button_shop"),
                UI.getButtonStyle("selected_button", "selected_button", Color.BLACK)
            )
        // The sky tint sets the shop button apart from the watch button, which uses the same
        // style.
        noAdsButton.color = Color.SKY
        noAdsButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                // Opens the shop for the level's chapter on top of this prompt, which stays
                // beneath it; the shop is added to the stage before its init() is called. stage
                // here is this widget's stage, which is set only while the widget is attached.
                val shopWidget = ShopWidget(
                    level.chapter,
                    true
                )
                stage.addActor(shopWidget)
                shopWidget.init()
            }
        })

        // The shop button sits above the watch button; each is half the world width and a
        // fifteenth of the world height.
        messageButtonsContainer.add(noAdsButton)
            .size(GAME_WORLD_WIDTH / 2f, GAME_WORLD_HEIGHT / 15f)
            .spaceBottom(WIDGET_ROW_SPACE / 2)
            .row()

        messageButtonsContainer.add(watchAdsButton)
            .size(GAME_WORLD_WIDTH / 2f, GAME_WORLD_HEIGHT / 15f)
            .spaceBottom(WIDGET_ROW_SPACE)
            .row()


        // The empty last row lets the watch button's spaceBottom show below it.
        messageButtonsContainer.add().row()

        add(messageButtonsContainer)
            .bottom()
            .expandX()
            .fillX()
    }

}
