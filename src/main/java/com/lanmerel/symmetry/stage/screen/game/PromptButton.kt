/*
 * Prompt button for a level: a table with a background and a label showing the prompt count, or AD
 * when none are left. Clicking spends a prompt to run level.prompt(). With none to spend, it shows
 * a rewarded ad whose reward adds three prompts. updateState refreshes the label and visibility
 * after each change, and a polling action reveals the button once a rewarded ad is ready or the
 * user is VIP.
 */
package com.lanmerel.symmetry.stage.screen.game

import com.badlogic.gdx.scenes.scene2d.Action
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.lanmerel.symmetry.ads.AdsController
import com.lanmerel.symmetry.ads.reward.Reward
import com.lanmerel.symmetry.analytic.EventType
import com.lanmerel.symmetry.purchase.Purchaser
import com.lanmerel.symmetry.stage.asset.Assets
import com.lanmerel.symmetry.stage.game.Prompts
import com.lanmerel.symmetry.stage.game.level.AbstractLevel
import com.lanmerel.symmetry.stage.screen.BaseScreen
import com.lanmerel.symmetry.stage.ui.SelectSoundClickListener
import com.lanmerel.symmetry.stage.ui.UI
import com.lanmerel.symmetry.util.StatisticAnalyzer

class PromptButton(val level: AbstractLevel) : Table() {

    /**
     * Copies the shared gray style, so any change to this label's style leaves
     * UI.smallGrayTextStyle untouched.
     */
    private val promptLabel = Label("", Label.LabelStyle(UI.smallGrayTextStyle))

    init {
        background = TextureRegionDrawable(Assets.findRegion("prompt"))

        add(promptLabel).spaceBottom(BaseScreen.WIDGET_ROW_SPACE * 0.2f).row()

        add()

        // Rechecked each frame until a rewarded ad is ready or the user is VIP. It then makes the
        // button visible once and is dropped, and later updateState calls can hide the button
        // again.
        addAction(object : Action() {
            override fun act(delta: Float): Boolean {
                if (!AdsController.checkRewardedAds() && !Purchaser.vipUser()) return false

                isVisible = true

                return true
            }
        })

        touchable = Touchable.enabled
        addListener(object : SelectSoundClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                super.clicked(event, x, y)

                // Taps are ignored while a prompt is already showing, so a second prompt is not
                // spent on top of it.
                if (level.isPromptActive) return

                // When use() returns false, nothing was spent. The ad path then adds three prompts
                // only when the reward's run is called.
                if (Prompts.use()) {
                    level.prompt()
                    updateState()

                } else {
                    AdsController.showRewardedAds(object : Reward {
                        override fun run() {
                            Prompts.add(3)
                            StatisticAnalyzer.logEvent(EventType.PROMPT_ADDED.name, EventType.PROMPT_ADDED.name)
                            updateState()
                        }
                    })
                }
            }
        })

        updateState()
    }

    private fun getState(): String {
        var state: String


        if (Prompts.available()) {
            val prompts = Prompts.prompts

            // For example, 7 prompts show "7" and 150 show "99+". A VIP user sees an empty label
            // whenever prompts are available.
            state = if (Purchaser.vipUser()) ""
            else if (prompts < 100) prompts.toString()
            else
                "99+"
        } else {
            state = "AD"
        }

        return state
    }

    fun updateState() {
        promptLabel.setText(getState())

        // Hidden only when no prompt is available and no rewarded ad is ready to refill them.
        isVisible = Prompts.available() || AdsController.checkRewardedAds()
    }
}
