/*
 * Builds a scene2d table where the player picks a tile color scheme from
 * EnchantmentManager.colors, then buys it or applies it. The init block reads the saved setting
 * and stacks three rows: a header, a row of scheme previews that each have an underline, and a row
 * with the action button and a price cell. It then fades the widget in over 0.5 s. Clicking a
 * preview moves the underline, swaps the price actor and updates the button's text and alpha.
 * Clicking the button spends shards to buy the selected scheme or applies an owned one through
 * Settings, and both listeners share currentTileColorScheme.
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
import com.lanmerel.symmetry.stage.game.TileColorScheme
import com.lanmerel.symmetry.stage.game.energy.EnchantmentManager
import com.lanmerel.symmetry.stage.game.energy.ShardsManager
import com.lanmerel.symmetry.stage.screen.BaseScreen
import com.lanmerel.symmetry.stage.ui.LanguageUtils
import com.lanmerel.symmetry.stage.ui.SelectSoundClickListener
import com.lanmerel.symmetry.stage.ui.UI
import com.lanmerel.symmetry.util.Settings
import com.lanmerel.symmetry.util.Sounds
import com.lanmerel.symmetry.util.StatisticAnalyzer

class TileColorSchemeWidget : Table() {
    /**
     * A single button whose text and click behaviour depend on the selected scheme:
     * "button_using", "button_use" or "button_buy".
     */
    val actButton: TextButton
    /**
     * Assigned in addButtons. The preview listeners from addInfo read it only when clicked, so
     * building them earlier never touches it unset.
     */
    lateinit var priceCell: Cell<Actor>
    /**
     * Key into EnchantmentManager.colors of the scheme selected in this widget. It can differ from
     * the saved setting until the action button applies it.
     */
    var currentTileColorScheme: Int

    init {
        currentTileColorScheme = Settings.getTileColorSchemeSetting()
        var buttonText: String
        // The selection was just read from the same setting, so this branch opens the button as
        // "button_using" unless the setting changes between the two reads.
        if (Settings.getTileColorSchemeSetting() == currentTileColorScheme) {
            buttonText = LanguageUtils.get("button_using")
        } else {
            val tileColorScheme = EnchantmentManager.colors[currentTileColorScheme]
            if (tileColorScheme != null && tileColorScheme.opened) {
                buttonText = LanguageUtils.get("button_use")
            } else {
                buttonText = LanguageUtils.get("button_buy")
            }
        }
        actButton = TextButton(buttonText, UI.getButtonStyle("selected_button", "selected_button", Color.BLACK, 50))

        // Gives every scheme actor a base size of one eighth of the world width. addInfo then
        // places each one in a cell sized at one sixth.
        for (tileColorScheme in EnchantmentManager.colors.values) {
            tileColorScheme.setSize(BaseScreen.GAME_WORLD_WIDTH / 8f, BaseScreen.GAME_WORLD_WIDTH / 8f)
        }

        // Each call appends a row to this table, so the order fixes the layout from top to bottom.
        // actButton must already exist, because the preview listeners and addButtons both use it.
        addHeader()
        addInfo()
        addButtons()


        // Alpha is zeroed here and again by the first action, so the widget cannot show at full
        // opacity before the fade starts.
        color.a = 0f
        addAction(Actions.sequence(Actions.alpha(0f), Actions.alpha(1f, 0.5f)))
    }

    private fun addHeader() {
        val header = Table()

        header.add(Label(LanguageUtils.get("tile_colors"), UI.smallTextStyle))
            .left()
            .expand()

        add(header)
            .fillX()
            .spaceBottom(BaseScreen.WIDGET_ROW_SPACE / 2f)
            .row()
    }

    private fun addInfo() {
        val info = Table()
        add(info)
            .expandX()
            .spaceBottom(BaseScreen.WIDGET_ROW_SPACE / 2f)
            .row()

        // The underline currently shown. All preview listeners share it through the closure. If no
        // key matches the saved setting it stays null, and the first click hides nothing.
        var visibleTag: Image? = null
        for (entry in EnchantmentManager.colors.entries) {
            val cell = Table()

            cell.add(entry.value)
                .size(BaseScreen.GAME_WORLD_WIDTH / 6f)
                .row()

            val selectTag = Image(Assets.findRegion("underline"))
            cell.add(selectTag)
                .height(BaseScreen.WIDGET_ROW_SPACE / 64f)
                .spaceTop(BaseScreen.GAME_WORLD_WIDTH / 32f)
                .fillX()
                .expandX()
            // Unselected underlines stay in the layout at alpha 0, so the row keeps its size when
            // the selection moves.
            if (currentTileColorScheme != entry.key) {
                selectTag.color.a = 0f
            } else {
                visibleTag = selectTag
            }


            info.add(cell)
                .space(BaseScreen.GAME_WORLD_WIDTH / 16f)
                .width(BaseScreen.GAME_WORLD_WIDTH / 6f)
                .expand()

            cell.addListener(object: SelectSoundClickListener() {
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    super.clicked(event, x, y)

                    // Hides the previous underline before recording this scheme as the selection
                    // and showing its own.
                    visibleTag?.getColor()?.a = 0f
                    currentTileColorScheme = entry.key
                    visibleTag = selectTag
                    selectTag.color.a = 1f

                    priceCell.clearActor()
                    priceCell.setActor(getPriceLabel(EnchantmentManager.colors[currentTileColorScheme]))

                    // Same text rule as the init block, applied to the new selection.
                    actButton.setText(
                        if (Settings.getTileColorSchemeSetting() == currentTileColorScheme) {
                        LanguageUtils.get("button_using")
                        } else if (EnchantmentManager.colors[currentTileColorScheme]?.opened == true) {
                            LanguageUtils.get("button_use")
                        } else {
                            LanguageUtils.get("button_buy")
                        }
                    )

                    val colorScheme = EnchantmentManager.colors[currentTileColorScheme]
                    // Only dims the button when the scheme is unowned and the player cannot afford
                    // it. For example, a price of 300 with 120 shards gives alpha 0.4. A missing
                    // scheme counts as price 0, so the button is never dimmed for it.
                    if (
                        (
                            (colorScheme == null || !colorScheme.opened) &&
                            ShardsManager.shards < (EnchantmentManager.colors[currentTileColorScheme]?.price ?: 0)
                        )
                    ) {
                        actButton.color.a = 0.4f
                    } else {
                        actButton.color.a = 1f
                    }
                }
            })
        }
    }

    /**
     * Shows the "price" label plus a ShardsIcon only for a known scheme with a positive price that
     * is not yet opened. A null, free or owned scheme gets the "buyed" label instead, so an
     * unopened scheme with price 0 also reads as "buyed".
     */
    internal fun getPriceLabel(tileColorScheme: TileColorScheme?): Actor {
        if (
            tileColorScheme != null &&
            tileColorScheme.price > 0 &&
            !tileColorScheme.opened
        ) {
            val table = Table()
            val price = Label(LanguageUtils.get("price"), UI.smallTextStyle)
            table.add(price).space(BaseScreen.WIDGET_ROW_SPACE / 2)
            table.add(ShardsIcon(tileColorScheme.price, UI.smallTextStyle)).size(BaseScreen.GAME_WORLD_WIDTH / 8f)
            return table
        } else {
            return Label(LanguageUtils.get("buyed"), UI.smallTextStyle)
        }
    }

    private fun addButtons() {
        val buttons = Table()

        // For an unowned or missing scheme, the price (0 if missing) goes to
        // ShardsManager.useShards with a success callback and an empty second callback. On success
        // the callback logs, buys, applies and refreshes the price and text. For an owned scheme
        // the click applies it, logs and refreshes the text. The apply sound plays after either
        // branch.
        actButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                val colorScheme = EnchantmentManager.colors[currentTileColorScheme]
                if (colorScheme == null || !colorScheme.opened) {
                    ShardsManager.useShards({
                        StatisticAnalyzer.logEvent(EventType.SHARD_ITEM_BUY.name + "_color_" + currentTileColorScheme, "buy")
                        EnchantmentManager.buyColorScheme(currentTileColorScheme)
                        Settings.tileColorScheme(currentTileColorScheme)
                        priceCell.setActor(getPriceLabel(EnchantmentManager.colors[currentTileColorScheme]))
                        actButton.setText(
                            if (Settings.getTileColorSchemeSetting() == currentTileColorScheme) {
                                LanguageUtils.get("button_using")
                            } else if (EnchantmentManager.colors[currentTileColorScheme]?.opened == true) {
                                LanguageUtils.get("button_use")
                            } else {
                                LanguageUtils.get("button_buy")
                            }
                        )
                    }, {
                    }, EnchantmentManager.colors[currentTileColorScheme]?.price ?: 0)
                } else {
                    Settings.tileColorScheme(currentTileColorScheme)

                    StatisticAnalyzer.logEvent(EventType.SHARD_ITEM_USE.name + "_color_" + currentTileColorScheme, "use")

                    actButton.setText(
                        if (Settings.getTileColorSchemeSetting() == currentTileColorScheme) {
                            LanguageUtils.get("button_using")
                        } else if (EnchantmentManager.colors[currentTileColorScheme]?.opened == true) {
                            LanguageUtils.get("button_use")
                        } else {
                            LanguageUtils.get("button_buy")
                        }
                    )
                }
                Sounds.playApply()
            }
        })

        buttons.add(actButton)
            .left()
            .size(BaseScreen.GAME_WORLD_WIDTH / 3f, BaseScreen.GAME_WORLD_HEIGHT / 22f)
            .spaceBottom(BaseScreen.WIDGET_ROW_SPACE / 2)
        // Empty cell that sits between the button and the price.
        buttons.add()
        // The price cell expands into the remaining width and aligns right. The preview listeners
        // and the purchase callback later replace its actor.
        priceCell = buttons.add(getPriceLabel(EnchantmentManager.colors[currentTileColorScheme])).right().expand()

        // Bottom row, 80% of the world width and one row-space tall.
        add(buttons)
            .center()
            .bottom()
            .width(BaseScreen.GAME_WORLD_WIDTH * 0.8f)
            .height(BaseScreen.WIDGET_ROW_SPACE)
    }
}
