/*
 * Holds a four-entry tile palette keyed 1–4, plus opened state and price. As a Table, it also
 * shows itself as a 2×2 preview of squares tinted with those colors, except the last cell, which
 * uses triangle_four. Tile reads colors by its value, and key 4 tints non-COLOR shapes.
 */
package com.lanmerel.symmetry.stage.game

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.lanmerel.symmetry.stage.asset.Assets
import com.lanmerel.symmetry.stage.screen.BaseScreen

class TileColorScheme(
    val colors: Map<Int, Color> = mapOf(
        1 to Color.WHITE,
        2 to Color.SALMON,
        3 to Color.SKY,
        4 to Color(Color.rgba8888(0.686f, 1f, 0.792f, 1f))
    ), var opened: Boolean = false, val price: Int = 0) : Table() {

    /**
     * Enabling touch lets the whole table receive input, not just its children.
     */
    init {
        touchable = Touchable.enabled
        add(Image(Assets.findRegion("square")).apply {
            color = colors[1]
        }).space(BaseScreen.WIDGET_ROW_SPACE / 32f).size(BaseScreen.GAME_WORLD_WIDTH / 12f)
        add(Image(Assets.findRegion("square")).apply {
            color = colors[2]
        }).space(BaseScreen.WIDGET_ROW_SPACE / 32f).size(BaseScreen.GAME_WORLD_WIDTH / 12f).row()
        add(Image(Assets.findRegion("square")).apply {
            color = colors[3]
        }).space(BaseScreen.WIDGET_ROW_SPACE / 32f).size(BaseScreen.GAME_WORLD_WIDTH / 12f)
        add(Image(Assets.findRegion("triangle_four")).apply {
            color = colors[4]
        }).space(BaseScreen.WIDGET_ROW_SPACE / 32f).size(BaseScreen.GAME_WORLD_WIDTH / 12f)
    }
}
