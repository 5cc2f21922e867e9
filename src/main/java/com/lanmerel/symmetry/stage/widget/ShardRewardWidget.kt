/*
 * Shows the daily shard bonus in a bordered panel that fades in. The panel has a header message
 * and an info area that is rebuilt from ShardsManager's bonus amount and countdown. While the
 * countdown is positive, the area shows the amount and a ticking timer. Once the countdown reaches
 * zero, the collect button appears, and a tap consumes the shards and rebuilds the area. Each
 * rebuild attaches a per-second action that refreshes the timer and triggers the next rebuild when
 * time runs out.
 */
package com.lanmerel.symmetry.stage.widget

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.NinePatch
import com.badlogic.gdx.scenes.scene2d.Action
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable
import com.lanmerel.symmetry.analytic.EventType
import com.lanmerel.symmetry.stage.asset.Assets
import com.lanmerel.symmetry.stage.game.energy.ShardsManager
import com.lanmerel.symmetry.stage.screen.BaseScreen
import com.lanmerel.symmetry.stage.ui.LanguageUtils
import com.lanmerel.symmetry.stage.ui.UI
import com.lanmerel.symmetry.util.Sounds
import com.lanmerel.symmetry.util.StatisticAnalyzer

class ShardRewardWidget : Table() {
    /**
     * Holds the reward row, timer and button, and is emptied and refilled on every rebuild while
     * its outer cell stays in place.
     */
    val infoContainer: Table = Table()
    /**
     * Created once and reused across rebuilds; only its visibility and click listener change.
     */
    val actButton: TextButton = TextButton(
        LanguageUtils["button_collect"],
        UI.getButtonStyle(
            "selected_button",
            "selected_button",
            Color.BLACK,
            50)
    )
    /**
     * The listener now attached to actButton, kept so the next rebuild can detach it before adding
     * its own.
     */
    private var collectListener: ClickListener? = null

    init {

        val background =
            NinePatchDrawable(
                NinePatch(Assets.findRegion("border_widget"), 3, 3, 3, 3)
            )

        // Set background
        setBackground(background)

        addHeader()
        addInfo()

        // Alpha starts at zero so the panel is not drawn opaque before the sequence below fades it
        // from 0 to 1 over half a second.
        color = color.apply { a = 0f }
        addAction(                // animation
            Actions.sequence(
                Actions.alpha(0.0f),
                Actions.alpha(1.0f, 0.5f)
            )
        )
    }

    private fun addHeader() {
        val headerTable = Table()
        with(headerTable) {
            add().row()
            add(Label(
                LanguageUtils["shards_message"],
                UI.smallTextStyle))
                .center()
                .expand()
                .space(BaseScreen.WIDGET_ROW_SPACE / 8f)
        }

        add(headerTable).fillX()
            .spaceBottom(BaseScreen.WIDGET_ROW_SPACE / 2).row()
    }

    private fun addInfo() {
        add(infoContainer).expandX().spaceBottom(BaseScreen.WIDGET_ROW_SPACE / 2).row()
        updateInfoContainer()
    }

    private fun updateInfoContainer() {
        // timeToBonus is read only after this call returns.
        val toCollect = ShardsManager.updateDailyShardsBonus()
        val timeToBonus = ShardsManager.timeToBonus
        val timeToBonusLabel = Label("", UI.smallTextStyle)
        infoContainer.clear()
        if (timeToBonus > 0) {//time to the next bonus has not come
            with(infoContainer) {
                add(rewardTitleIcon(toCollect)).row()
                timeToBonusLabel.setText(getTimeToNextBonusLabel(timeToBonus))
                add(timeToBonusLabel).space(BaseScreen.WIDGET_ROW_SPACE / 4).expand().row()
                add()
            }
            actButton.isVisible = false
        } else {
            actButton.isVisible = true
            with(infoContainer) {
                add(rewardTitleIcon(toCollect)).row()
                // Each rebuild replaces the listener, so a tap pays the amount shown now.
                collectListener?.let { actButton.removeListener(it) }
                collectListener = object : ClickListener() {
                    // toCollect comes from the rebuild that created this listener, so the logged
                    // name and the consumed amount match the row shown, e.g. DAILY_EVENT_5 for a
                    // reward of 5.
                    override fun clicked(event: InputEvent, x: Float, y: Float) {
                        Sounds.playApply()
                        StatisticAnalyzer.logEvent(EventType.DAILY_EVENT.name + "_" + toCollect,
                            EventType.DAILY_EVENT.name + "_" + toCollect
                        )
                        ShardsManager.consumeEventShards(toCollect)
                        actButton.isVisible = false
                        // The rebuild reads ShardsManager again, so the area shows whatever
                        // countdown it reports after consumption.
                        updateInfoContainer()
                    }

                }
                actButton.addListener(collectListener)
                add(actButton)
                    .center()
                    .size(BaseScreen.GAME_WORLD_WIDTH / 3f, BaseScreen.GAME_WORLD_HEIGHT / 22f)
                    .space(BaseScreen.WIDGET_ROW_SPACE / 4).row()
                add()
            }
        }

        // Ticks once per second; dt resets to zero rather than carrying the fraction past one
        // second.
        infoContainer.addAction(object: Action() {
            private var dt = 0f
            private var timeSpend : Long = 0

            override fun act(delta: Float): Boolean {
                dt += delta
                if (dt > 1) {
                    dt = 0f
                    timeSpend += 1
                    // Remaining time counts down from the snapshot taken at rebuild, e.g.
                    // timeToBonus 90 after 30 ticks leaves 60.
                    val seconds = timeToBonus - timeSpend

                    if (seconds <= 0) {
                        // Returning true ends this action; the rebuild attaches a fresh one with a
                        // new snapshot.
                        updateInfoContainer()
                        return true
                    } else {
                        timeToBonusLabel.setText(getTimeToNextBonusLabel(seconds))
                    }
                }
                return false
            }

        })
    }

    /**
     * Passes an explicit amount, so the ShardsIcon shows a fixed number instead of polling the
     * balance.
     */
    private fun rewardTitleIcon(toCollect: Int): Table{
        val table = Table()
        table.add(
            Label("${LanguageUtils["day"]} ${ShardsManager.shardDaySeq}: ",
                UI.smallTextStyle))
            .left()
        table.add(
            ShardsIcon(toCollect, UI.smallTextStyle)
        ).right()
        return table
    }

    /**
     * Under a minute shows seconds; otherwise shows whole hours and zero-padded minutes, dropping
     * seconds. E.g. 3725 is 62 minutes, giving 1 HR 02 MIN, and 45 gives 45 SEC.
     */
    private fun getTimeToNextBonusLabel(timeToBonus: Long): String{
        val timeLimit = 60
        if (timeToBonus < timeLimit) {
            return "${LanguageUtils["time_to_bonus"]}  $timeToBonus SEC"
        } else {
            val hours = ((timeToBonus / timeLimit) / timeLimit).toString()
            val mins = ((timeToBonus / timeLimit) % timeLimit).toString().padStart(2, '0')
            return "${LanguageUtils["time_to_bonus"]}  $hours HR $mins MIN"
        }
    }
}
