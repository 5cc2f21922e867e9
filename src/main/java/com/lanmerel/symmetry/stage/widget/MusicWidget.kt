/*
 * Lets the player preview, buy and pick a music theme from the entries in
 * EnchantmentManager.music. currentMusicTheme holds the theme highlighted in the picker and starts
 * at the active Sounds.themeNumber. Clicking a thumbnail plays that theme, swaps the price cell
 * and relabels actButton. actButton either applies an owned theme through Sounds.updateTheme or
 * hands a purchase callback to ShardsManager.useShards. The init block builds the header, the
 * picker and the button row in that order, and priceCell, set in addButtons, is shared with every
 * click listener.
 */
package com.lanmerel.symmetry.stage.widget

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha
import com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence
import com.badlogic.gdx.scenes.scene2d.ui.Cell
import com.badlogic.gdx.scenes.scene2d.ui.Container
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.lanmerel.symmetry.analytic.EventType
import com.lanmerel.symmetry.stage.game.energy.EnchantmentManager
import com.lanmerel.symmetry.stage.game.energy.EnchantmentManager.MusicThemeEnchant
import com.lanmerel.symmetry.stage.game.energy.ShardsManager
import com.lanmerel.symmetry.stage.screen.BaseScreen.Companion.GAME_WORLD_HEIGHT
import com.lanmerel.symmetry.stage.screen.BaseScreen.Companion.GAME_WORLD_WIDTH
import com.lanmerel.symmetry.stage.screen.BaseScreen.Companion.WIDGET_ROW_SPACE
import com.lanmerel.symmetry.stage.ui.LanguageUtils
import com.lanmerel.symmetry.stage.ui.SelectSoundClickListener
import com.lanmerel.symmetry.stage.ui.UI
import com.lanmerel.symmetry.util.Sounds
import com.lanmerel.symmetry.util.StatisticAnalyzer

class MusicWidget : Table() {
    val actButton: TextButton
    /**
     * Assigned at the end of construction in addButtons; the click listeners that read it run only
     * later.
     */
    lateinit var priceCell: Cell<Actor>
    var currentMusicTheme: Int = Sounds.themeNumber

    init {

        val text: String
        // The button label follows one rule, which is repeated in both listeners: button_using for
        // the active theme, else button_use if the highlighted theme is opened, else button_buy. A
        // missing map entry counts as not opened.
        if (Sounds.themeNumber == currentMusicTheme) {
            text = LanguageUtils["button_using"]
        } else {
            val enchant = EnchantmentManager.music[currentMusicTheme]
            text = if (enchant?.opened ?: false) LanguageUtils["button_use"] else LanguageUtils["button_buy"]
        }
        actButton = TextButton(text,
            UI.getButtonStyle(
                "selected_button",
                "selected_button",
                Color.BLACK, 50
            )
        )
        addHeader()
        addInfo()
        addButtons()
        color.a = 0f
        addAction(sequence(alpha(0f), alpha(1f, 0.5f)))
    }

    private fun addHeader() {
        val headerLayout = Table()

        val trackLabel = Label(LanguageUtils["track"], UI.smallTextStyle)
        headerLayout.add(trackLabel).left().expand()
        headerLayout.add().space(WIDGET_ROW_SPACE / 2f)
        add(headerLayout).fillX().spaceBottom(WIDGET_ROW_SPACE / 2f).row()
    }

    private fun addInfo() {
        val layout = Table()
        this.add(layout).expandX().spaceBottom(WIDGET_ROW_SPACE / 2f).row()

        // Each map key is a theme number and each value is the enchant actor shown as its
        // thumbnail; only the entry matching currentMusicTheme starts selected.
        for (musicTheme in EnchantmentManager.music) {
            val imageContainer = Container<MusicThemeEnchant>(musicTheme.value)
            musicTheme.value.selected(currentMusicTheme == musicTheme.key)
            layout.add(imageContainer).space(WIDGET_ROW_SPACE / 8f).width(
                GAME_WORLD_WIDTH / 8f
            ).expand()
            imageContainer.addListener(object : SelectSoundClickListener() {
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    super.clicked(event, x, y)
                    // The previously highlighted theme is deselected first, so only one thumbnail
                    // stays selected.
                    EnchantmentManager.music[currentMusicTheme]?.selected(false)
                    currentMusicTheme = musicTheme.key
                    musicTheme.value.selected(true)
                    Sounds.playTheme(musicTheme.key)

                    priceCell.clearActor()
                    // The price actor is rebuilt for the clicked theme, so the cell shows either
                    // its price or the bought label.
                    priceCell.setActor(getPriceLabel(musicTheme.value))
                    actButton.setText(if (Sounds.themeNumber == currentMusicTheme) {
                        LanguageUtils["button_using"]
                    } else {
                        val enchant = EnchantmentManager.music[currentMusicTheme]
                        if (enchant?.opened ?: false) LanguageUtils["button_use"]
                        else LanguageUtils["button_buy"]
                    })
                    // Dims the button when the theme is locked and unaffordable, so a price of 30
                    // with 20 shards gives 0.4. This changes only alpha and leaves the click
                    // listener active.
                    actButton.color.a = if (!musicTheme.value.opened && ShardsManager.shards < musicTheme.value.price) 0.4f else 1f
                }

            })
        }
    }

    /**
     * Returns a price row only when the theme has a positive price and is not opened. Elvis binds
     * tighter than >, so a null theme counts as price 0 and gets the bought label. For example,
     * price 50 and unopened gives the row, while price 50 and opened, or price 0, gives the label.
     */
    internal fun getPriceLabel(music: MusicThemeEnchant?): Actor {
        if (music?.price ?: 0 > 0 && !(music?.opened ?: false)) {
            val priceRow = Table()
            priceRow.add(Label(LanguageUtils["price"], UI.smallTextStyle)).space(
                WIDGET_ROW_SPACE / 2
            )
            priceRow.add(ShardsIcon(music?.price ?: 0, UI.smallTextStyle)).size(GAME_WORLD_WIDTH / 8f)
            return priceRow
        } else {
            return Label(LanguageUtils["buyed"], UI.smallTextStyle)
        }
    }

    private fun addButtons() {
        val layout = Table()
        actButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                val enchant = EnchantmentManager.music[currentMusicTheme]
                // An opened theme is simply made active; a locked one goes through the shard
                // purchase below.
                if (enchant?.opened ?: false) {
                    StatisticAnalyzer.logEvent(EventType.SHARD_ITEM_USE.name + "_music_" + currentMusicTheme, "use")
                    Sounds.updateTheme(currentMusicTheme)
                    actButton.setText(if (Sounds.themeNumber == currentMusicTheme) {
                        LanguageUtils["button_using"]
                    } else {
                        val ench = EnchantmentManager.music[currentMusicTheme]
                        if (ench?.opened ?: false) LanguageUtils["button_use"]
                        else LanguageUtils["button_buy"]
                    })
                } else {
                    // The first lambda logs the purchase, unlocks the theme, makes it active and
                    // refreshes the price cell and the label. The second lambda is empty, and the
                    // price falls back to 0 when the theme has no entry.
                    ShardsManager.useShards({
                        StatisticAnalyzer.logEvent(EventType.SHARD_ITEM_BUY.name + "_music_" + currentMusicTheme, "buy")
                        EnchantmentManager.buyMusicTheme(currentMusicTheme)
                        Sounds.updateTheme(currentMusicTheme)
                        priceCell.setActor(getPriceLabel(EnchantmentManager.music[currentMusicTheme]))
                        actButton.setText(if (Sounds.themeNumber == currentMusicTheme) {
                            LanguageUtils["button_using"]
                        } else {
                            val enchant = EnchantmentManager.music[currentMusicTheme]
                            if (enchant?.opened ?: false) LanguageUtils["button_use"]
                            else LanguageUtils["button_buy"]
                        })
                    }, {}, enchant?.price ?: 0)
                }
                // The apply sound plays on every click, whichever branch ran.
                Sounds.playApply()
            }
        })

        layout.add(actButton).left().size(GAME_WORLD_WIDTH / 3f, GAME_WORLD_HEIGHT / 22f).spaceBottom(
            WIDGET_ROW_SPACE / 2
        )
        layout.add()
        // This cell is the one that the picker and purchase listeners later swap.
        priceCell = layout.add(getPriceLabel(EnchantmentManager.music[currentMusicTheme])).right().expand()
        this.add(layout).center().bottom().width(GAME_WORLD_WIDTH * 0.8f).height(WIDGET_ROW_SPACE)
    }
}
