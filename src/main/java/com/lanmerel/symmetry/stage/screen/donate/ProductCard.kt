/*
 * Builds one tappable row for a product list: the icon sits on the left, the heading and
 * description are stacked in a column that takes the spare width, and the price is right-aligned
 * at the end.
 */
package com.lanmerel.symmetry.stage.screen.donate

import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.Drawable
import com.badlogic.gdx.utils.Align
import com.lanmerel.symmetry.stage.screen.BaseScreen
import com.lanmerel.symmetry.stage.ui.UI

internal class ProductCard(icon: Drawable?, head: String, desc: String, price: String) : Table() {
    init {
        // A scene2d Table defaults to childrenOnly touch handling, so this makes the whole card,
        // gaps included, receive the listeners a caller attaches.
        touchable = Touchable.enabled

        // The icon cell keeps its square size even when icon is null, so rows stay aligned.
        add(Image(icon)).size(BaseScreen.GAME_WORLD_WIDTH / 7f).spaceRight(BaseScreen.WIDGET_ROW_SPACE / 2)

        val texts = Table()
        texts.add(Label(head, UI.smallTextStyle)).left().expandX().row()
        texts.add(Label(desc, UI.midGrayTextStyle)).left().expandX()
        add(texts).expand().left().spaceRight(BaseScreen.WIDGET_ROW_SPACE / 4)

        val priceLabel = Label(price, UI.smallTextStyle)
        priceLabel.setAlignment(Align.right, Align.right)
        add(priceLabel).space(BaseScreen.WIDGET_ROW_SPACE / 2).right()
    }
}
