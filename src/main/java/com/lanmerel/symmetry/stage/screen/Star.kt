/*
 * Animates one background star through an endless cycle. It grows to `scale` while fading out over
 * `invisiblePeriod`, then stays hidden for `invisibleTimeout`. Next it jumps to a position chosen
 * once at construction, resets its scale and fades back in over a quarter second. Its starting
 * alpha and rotation are random.
 */
package com.lanmerel.symmetry.stage.screen

import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.lanmerel.symmetry.util.RandomUtils

class Star(img: TextureAtlas.AtlasRegion, invisibleTimeout: Float, invisiblePeriod: Float, scale: Float) : Image() {

    init {
        touchable = Touchable.disabled
        color.a = RandomUtils.RANDOM.nextFloat()
        rotation = RandomUtils.RANDOM.nextFloat() * 360

        drawable = TextureRegionDrawable(img)

        val disappear = Actions.parallel(Actions.scaleTo(scale, scale, invisiblePeriod), Actions.alpha(0F, invisiblePeriod))
        val delay = Actions.delay(invisibleTimeout)
        val move = Actions.moveTo(BaseScreen.GAME_WORLD_WIDTH * RandomUtils.RANDOM.nextFloat()
                , BaseScreen.GAME_WORLD_HEIGHT * RandomUtils.RANDOM.nextFloat())

        // After growing to `scale`, the star shrinks to its reciprocal, for example 0.4 after 2.5.
        val normal = 1/scale

        addAction(Actions.repeat(-1, Actions.sequence(disappear, delay,
                move, Actions.scaleTo(normal, normal, 0F),Actions.alpha(1F,0.25F) )))
    }

}
