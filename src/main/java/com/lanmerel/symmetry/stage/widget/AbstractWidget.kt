/*
 * Gives every widget a shared "transparent_black" background and makes the whole table touchable.
 * Table defaults to children-only, so without this, touches on empty areas would reach actors
 * beneath. The region is looked up when the companion is first used, so Assets must be loaded by
 * then.
 */
package com.lanmerel.symmetry.stage.widget

import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.lanmerel.symmetry.stage.asset.Assets

abstract class AbstractWidget : Table() {

    init {
        background(BACKGROUND)
        setTouchable(Touchable.enabled)
    }

    companion object {
        val BACKGROUND: TextureRegionDrawable = TextureRegionDrawable(Assets.findRegion("transparent_black"))
    }

}
