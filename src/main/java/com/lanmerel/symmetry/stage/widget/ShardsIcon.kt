/*
 * Draws a shard image beside a number. The number is either a fixed amount or, when no value is
 * given, the current balance, refreshed from ShardsManager every half second. notificationAction
 * adds an endless pulsing fade.
 */
package com.lanmerel.symmetry.stage.widget

import com.badlogic.gdx.scenes.scene2d.Action
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.lanmerel.symmetry.stage.asset.Assets
import com.lanmerel.symmetry.stage.game.energy.ShardsManager
import com.lanmerel.symmetry.stage.screen.BaseScreen
import com.lanmerel.symmetry.stage.ui.UI

class ShardsIcon (
    val value: Int = LISTENER_VALUE,
    val labelStyle: Label.LabelStyle = UI.midTextStyle
): Table() {

    companion object {
        /**
         * Sentinel that selects live mode; an explicit value of -1 selects it as well.
         */
        private const val LISTENER_VALUE = -1
    }

    init {
        val energyLabel: Label = if (value == LISTENER_VALUE) {
            Label(ShardsManager.shards.toString(), labelStyle)
        } else {
            Label("$value", labelStyle)
        }

        // The image side is twice the font's cap height, so it scales with the chosen label style.
        add(Image(Assets.findRegion("energy")))
            .size(labelStyle.font.capHeight * 2)
            .space(BaseScreen.WIDGET_ROW_SPACE /8)
        add(energyLabel)

        if (value == LISTENER_VALUE) {
            // This action never returns true, so the refresh keeps running for as long as the
            // label acts.
            energyLabel.addAction(object : Action() {

                private var timestamp: Float = 0f

                override fun act(delta: Float): Boolean {
                    timestamp += delta
                    if (timestamp > 0.5f) {
                        timestamp = 0f
                        energyLabel.setText(ShardsManager.shards)
                    }
                    return false
                }
            })
        }
    }

    /**
     * Each cycle lasts 1.5 seconds: fade out for 0.5, fade in for 0.5, then hold for 0.5.
     */
    fun notificationAction(){
            addAction(Actions.forever(
            Actions.sequence(
                Actions.alpha(0.0f, 0.5f),
                Actions.alpha(1.0f, 0.5f),
                Actions.delay(0.5f)
        )))

    }
}
