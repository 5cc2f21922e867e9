/*
 * Builds a shop panel for tile skins, with a header, a row of preview tiles (one per entry of
 * EnchantmentManager.tileSkins), an action button and a price cell. currentTileSkin holds the
 * previewed skin key and is shared by both click handlers. Clicking a preview shows only that
 * preview, swaps the price actor in priceCell, and recomputes the button caption and dimming. The
 * button applies an opened skin through Settings or starts a purchase through
 * ShardsManager.useShards. The panel fades in over half a second when it is built.
 */
package com.lanmerel.symmetry.stage.widget

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Cell
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.lanmerel.symmetry.analytic.EventType
import com.lanmerel.symmetry.stage.asset.Assets
import com.lanmerel.symmetry.stage.game.Tile
import com.lanmerel.symmetry.stage.game.TileSkin
import com.lanmerel.symmetry.stage.game.energy.EnchantmentManager
import com.lanmerel.symmetry.stage.game.energy.ShardsManager
import com.lanmerel.symmetry.stage.screen.BaseScreen
import com.lanmerel.symmetry.stage.ui.LanguageUtils
import com.lanmerel.symmetry.stage.ui.SelectSoundClickListener
import com.lanmerel.symmetry.stage.ui.UI
import com.lanmerel.symmetry.util.Settings
import com.lanmerel.symmetry.util.Sounds
import com.lanmerel.symmetry.util.StatisticAnalyzer

class TileSkinWidget: Table() {

    /**
     * Assigned at the end of addButtons. The preview listeners added earlier in addInfo read it
     * only when clicked, which happens after init has finished.
     */
    lateinit var priceCell: Cell<Actor>
    /**
     * Used as a key into EnchantmentManager.tileSkins and also as a child index of infoContainer.
     * The preview listener therefore relies on each key matching the position of its preview in
     * map iteration order.
     */
    var currentTileSkin: Int = Settings.tileSkinSetting
    val actButton: TextButton

    init {
        // currentTileSkin was just copied from Settings.tileSkinSetting, so the first branch holds
        // here and the caption starts as "button_using".
        val skin: TileSkin? = EnchantmentManager.tileSkins[currentTileSkin]
        val buttonText = if (Settings.tileSkinSetting == currentTileSkin) {
            LanguageUtils.get("button_using")
        } else if (skin != null && skin.opened) {
            LanguageUtils.get("button_use")
        } else {
            LanguageUtils.get("button_buy")
        }
        // Built before addInfo and addButtons run, because both attach listeners that update its
        // text and alpha.
        actButton = TextButton(buttonText, UI.getButtonStyle("selected_button",
                "selected_button", Color.BLACK, 50))
        addHeader()
        addInfo()
        addButtons()
        // The widget starts fully transparent. The action sequence then tweens alpha from 0 to 1
        // over 0.5 seconds.
        this.color = Color(color.r, color.g, color.b, 0f)
        this.addAction(Actions.sequence(Actions.alpha(0f),
                Actions.alpha(1f, 0.5f)))
    }

    private fun addHeader() {
        val header = Table()
        header.add(Label(LanguageUtils.get("tile_skin"), UI.smallTextStyle)).left().expand()
        add(header).fillX().spaceBottom(BaseScreen.WIDGET_ROW_SPACE / 2f).row()
    }

    private fun addInfo() {
        val infoContainer = Table()
        add(infoContainer).expandX().spaceBottom(BaseScreen.WIDGET_ROW_SPACE / 2f).row()
        // Adds one preview column per skin entry, left to right in map iteration order.
        for (entry in EnchantmentManager.tileSkins.entries) {
            val tileContainer = Table()
            tileContainer.add(Tile(1, Tile.Type.SIMPLE, false, entry.value))
                    .size(BaseScreen.GAME_WORLD_WIDTH / 8f)
                    .row()
            tileContainer.add(Image(Assets.findRegion("underline")))
                    .height(BaseScreen.WIDGET_ROW_SPACE / 64f)
                    .spaceTop(BaseScreen.GAME_WORLD_WIDTH / 32f)
                    .fillX().expandX()
            // Only the current skin's column is drawn. The others get alpha 0, which scene2d
            // multiplies into the tile and the underline, but they still receive clicks.
            if (currentTileSkin != entry.key) {
                tileContainer.color.a = 0f
            }
            infoContainer.add(tileContainer).space(BaseScreen.GAME_WORLD_WIDTH / 16f)
                    .width(BaseScreen.GAME_WORLD_WIDTH / 8f).expand()
            tileContainer.addListener(object : SelectSoundClickListener() {
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    super.clicked(event, x, y)

                    // Hides the previously selected column by child index before the selection
                    // moves to this entry.
                    infoContainer.getChild(currentTileSkin).color.a = 0f
                    currentTileSkin = entry.key
                    tileContainer.color.a = 1f
                    // Price
                    priceCell.clearActor()
                    // Replaces the price actor with one computed for the new selection (see
                    // getPriceLabel).
                    priceCell.setActor(getPriceLabel(EnchantmentManager.tileSkins[currentTileSkin]))
                    // Button
                    val buttonText = if (Settings.tileSkinSetting == currentTileSkin) {
                        LanguageUtils.get("button_using")
                    } else if (EnchantmentManager.tileSkins[currentTileSkin] != null &&
                            EnchantmentManager.tileSkins[currentTileSkin]!!.opened) {
                        LanguageUtils.get("button_use")
                    } else {
                        LanguageUtils.get("button_buy")
                    }
                    actButton.setText(buttonText)

                    // Dim the button when the skin is locked and not affordable
                    if (EnchantmentManager.tileSkins[currentTileSkin] == null ||
                            !EnchantmentManager.tileSkins[currentTileSkin]!!.opened) {
                        // Elvis binds tighter than the comparison, so a missing skin compares
                        // against 0. For example, with 30 shards and a price of 50, the button
                        // drops to alpha 0.4 and the return skips the reset below.
                        if (ShardsManager.shards < EnchantmentManager.tileSkins[currentTileSkin]?.price ?: 0) {
                            actButton.color.a = 0.4f
                            return
                        }
                    }
                    // Reached for opened skins and for locked skins the player can afford,
                    // restoring full opacity after an earlier dim.
                    actButton.color.a = 1f
                }

            })
        }
    }

    /**
     * Shows the price text with a ShardsIcon only for an existing, unopened skin with a positive
     * price. A null skin, a free skin or an opened one all get the "buyed" label.
     */
    internal fun getPriceLabel(skin: TileSkin?): Actor {
        if (skin != null && skin.price > 0 && !skin.opened) {
            val labelsContainer = Table()
            labelsContainer.add(Label(LanguageUtils.get("price"), UI.smallTextStyle))
                    .space(BaseScreen.WIDGET_ROW_SPACE / 2)
            labelsContainer.add(ShardsIcon(skin.price, UI.smallTextStyle))
                    .size(BaseScreen.GAME_WORLD_WIDTH / 8f)
            return labelsContainer
        }
        return Label(LanguageUtils.get("buyed") , UI.smallTextStyle)
    }

    private fun addButtons() {
        val buttonsContainer = Table()
        actButton.addListener(object: ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                // For an opened skin, the click stores the key as the setting and logs a use event
                // named by the event type plus "_" plus the key.
                if (EnchantmentManager.tileSkins[currentTileSkin] != null &&
                        EnchantmentManager.tileSkins[currentTileSkin]!!.opened) {
                    Settings.tileSkinSettings(currentTileSkin)
                    StatisticAnalyzer.logEvent(EventType.SHARD_ITEM_USE.name + "_" + currentTileSkin, "use")
                    // Button
                    val buttonText = if (Settings.tileSkinSetting == currentTileSkin) {
                        LanguageUtils.get("button_using")
                    } else if (EnchantmentManager.tileSkins[currentTileSkin] != null &&
                            EnchantmentManager.tileSkins[currentTileSkin]!!.opened) {
                        LanguageUtils.get("button_use")
                    } else {
                        LanguageUtils.get("button_buy")
                    }
                    actButton.setText(buttonText)
                } else {
                    // Passes a runnable that logs the buy, calls buyTileSkin, applies the skin,
                    // and refreshes the price and caption. It also passes an empty second runnable
                    // and the skin's price, which is 0 when the skin is missing.
                    ShardsManager.useShards(Runnable {
                        StatisticAnalyzer.logEvent(EventType.SHARD_ITEM_BUY.name + "_" + currentTileSkin, "buy")
                        EnchantmentManager.buyTileSkin(currentTileSkin)
                        Settings.tileSkinSettings(currentTileSkin)
                        priceCell.setActor(getPriceLabel(EnchantmentManager.tileSkins[currentTileSkin]))
                        val buttonText = if (Settings.tileSkinSetting == currentTileSkin) {
                            LanguageUtils.get("button_using")
                        } else if (EnchantmentManager.tileSkins[currentTileSkin] != null &&
                                EnchantmentManager.tileSkins[currentTileSkin]!!.opened) {
                            LanguageUtils.get("button_use")
                        } else {
                            LanguageUtils.get("button_buy")
                        }
                        actButton.setText(buttonText)
                    }, Runnable{}, EnchantmentManager.tileSkins[currentTileSkin]?.price ?: 0)
                }
                // Plays on both branches, after the use or purchase call.
                Sounds.playApply()
            }
        })
        // The button has a fixed size of one third of the world width by 1/22 of its height.
        buttonsContainer.add(actButton).left()
                .size(BaseScreen.GAME_WORLD_WIDTH / 3f, BaseScreen.GAME_WORLD_HEIGHT / 22f)
                .spaceBottom(BaseScreen.WIDGET_ROW_SPACE / 2)
        // An empty cell sits between the button and the price label in the row.
        buttonsContainer.add()
        // Keeps the cell so that both click handlers can replace the price actor later.
        priceCell = buttonsContainer.add(getPriceLabel(EnchantmentManager.tileSkins[currentTileSkin]))
                .right().expand()
        // The button row spans 0.8 of the world width and one WIDGET_ROW_SPACE in height.
        add(buttonsContainer).center().bottom()
                .width(BaseScreen.GAME_WORLD_WIDTH * 0.8f).height(BaseScreen.WIDGET_ROW_SPACE)
    }

}
