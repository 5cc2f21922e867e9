/*
 * Shows a full-screen overlay that fades in and offers to restore earlier purchases. It has an
 * info column with an image, a wrapped message and the base class's alert widget, and a button
 * column below it. Pressing restore shows the alert, waits half a second, and calls
 * Purchaser.restore once. It then polls Purchaser.isRestoreDone every frame for up to 15 seconds
 * and reports success or failure through complete. init must be called after construction to build
 * the layout.
 */
package com.lanmerel.symmetry.stage.screen.donate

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
import com.lanmerel.symmetry.analytic.EventType
import com.lanmerel.symmetry.purchase.Purchaser
import com.lanmerel.symmetry.stage.asset.Assets
import com.lanmerel.symmetry.stage.screen.BaseScreen
import com.lanmerel.symmetry.stage.ui.LanguageUtils
import com.lanmerel.symmetry.stage.ui.UI
import com.lanmerel.symmetry.stage.widget.AbstractStateWidget
import com.lanmerel.symmetry.util.Sounds
import com.lanmerel.symmetry.util.StatisticAnalyzer

class RestorePurchasesWidget : AbstractStateWidget() {
    /**
     * The three state strings are looked up once at construction and handed back by the getters
     * below.
     */
    private val stateInProgressLabel = LanguageUtils.get("state_in_progress")
    private val stateSuccessfulLabel = LanguageUtils.get("state_successful")
    private val stateFailedLabel = LanguageUtils.get("state_failed")

    /**
     * Each call appends new rows, so it is meant to run once per instance.
     */
    fun init() {
        addInfo()
        addButtons()
        // The color is made transparent right away so the first drawn frame is not fully opaque
        // before the fade action first runs.
        setColor(color.r, color.g, color.b, 0f)
        this.addAction(Actions.sequence(Actions.alpha(0f), Actions.alpha(1f, 0.5f)))
        setFillParent(true)
    }

    private fun addInfo() {
        val info = Table()
        val infoLabel = Label(LanguageUtils.get("restore_purchases_message"), UI.smallTextStyle)

        info.add().row()
        // RESTORE is a single shared Image, and adding it here removes it from any earlier parent,
        // so only one instance shows it at a time.
        info.add(RESTORE).size(BaseScreen.GAME_WORLD_WIDTH / 4f).top().center().space(BaseScreen.WIDGET_ROW_SPACE).row()
        infoLabel.setAlignment(Align.center, Align.center)
        // Wrapping only works with a fixed cell width, which the next line sets to 75% of the
        // world width.
        infoLabel.setWrap(true)
        info.add(infoLabel).expand().width(BaseScreen.GAME_WORLD_WIDTH * 0.75f).row()
        info.add(alertWidget).expand().space(BaseScreen.WIDGET_ROW_SPACE).row()


        // Expanding at the top pushes this column up and leaves the button column at the bottom of
        // the overlay.
        add(info).spaceBottom(BaseScreen.WIDGET_ROW_SPACE).top().expand().fillX().row()
    }

    private fun addButtons() {
        val buttons = Table()
        val restoreButton = TextButton(
            LanguageUtils.get("button_restore"),
            UI.getButtonStyle(
                "selected_button",
                "selected_button",
                Color.BLACK
            )
        )
        restoreButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                this@RestorePurchasesWidget.addAlertWidget()

                this@RestorePurchasesWidget.addAction(
                    Actions.sequence(
                        Actions.delay(0.5f),
                        object : Action() {
                            // Returning true at once makes this a one-shot step, so restore is
                            // started exactly once per sequence.
                            override fun act(delta: Float): Boolean {
                                Purchaser.restore()
                                return true
                            }
                        },
                        object : Action() {
                            // Each click builds a new action, so the timer always starts from
                            // zero.
                            var time: Float = 0f

                            override fun act(delta: Float): Boolean {
                                time += delta
                                // The timeout is checked before the done flag, so a restore that
                                // finishes on a frame past 15 seconds still counts as failed. At
                                // 60 fps this is about 900 frames.
                                if (time > 15) {
                                    this@RestorePurchasesWidget.complete(false)
                                    return true
                                }
                                if (Purchaser.isRestoreDone()) {
                                    this@RestorePurchasesWidget.complete(true)
                                    StatisticAnalyzer.logEvent(
                                        EventType.PURCHASE_RESTORED.name, EventType.PURCHASE_RESTORED.name
                                    )
                                    return true
                                }
                                // Returning false keeps the action alive, so it polls again on the
                                // next frame.
                                return false
                            }
                        }
                    )
                )
            }
        })
        buttons.add(restoreButton)
            .size(BaseScreen.GAME_WORLD_WIDTH / 2f, BaseScreen.GAME_WORLD_HEIGHT / 15f)
            .spaceBottom(BaseScreen.WIDGET_ROW_SPACE / 2)
            .row()

        val cancelButton = TextButton(LanguageUtils.get("button_no"), UI.buttonStyle)
        cancelButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                Sounds.playExit()
                // Once removed from the stage the widget is no longer acted, so a pending poll or
                // timeout stops advancing.
                this@RestorePurchasesWidget.remove()
            }
        })

        buttons.add(cancelButton)
            .spaceBottom(BaseScreen.WIDGET_ROW_SPACE)
            .size(BaseScreen.GAME_WORLD_WIDTH / 2f, BaseScreen.GAME_WORLD_HEIGHT / 15f).row()

        // An empty trailing row sits below the cancel button's bottom spacing.
        buttons.add().row()
        add(buttons).bottom().expandX().fillX()
    }

    /**
     * The overlay detaches itself when the base class signals completion.
     */
    override fun onComplete() {
        this.remove()
    }

    override fun getStateInProgressLabel(): String {
        return stateInProgressLabel
    }

    override fun getStateSuccessfulLabel(): String {
        return stateSuccessfulLabel
    }

    override fun getStateFailedLabel(): String {
        return stateFailedLabel
    }

    companion object {
        /**
         * Built when the companion is first accessed, so the asset region must be loaded before
         * any widget is constructed.
         */
        val RESTORE = Image(TextureRegionDrawable(Assets.findRegion("restore_purchases")))
    }
}
