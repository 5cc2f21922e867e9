/*
 * Fills a group with `size` stars that take random regions, positions, timing and scale. Touch is
 * disabled on the group and on every star.
 */
package com.lanmerel.symmetry.stage.screen

import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.lanmerel.symmetry.stage.asset.Assets
import com.lanmerel.symmetry.util.RandomUtils

class LiveBackground(w: Int, h: Int, size: Int) : Group() {

    init {
        touchable = Touchable.disabled

        for (i in 0 until size) {
            val image = if (RandomUtils.RANDOM.nextBoolean())
                Assets.findRegion("star")
            else
                Assets.findRegion("star2")

            // `stay` becomes the star's fade period and `up` its hidden delay; each ranges from 1
            // to 3 seconds.
            val stay = RandomUtils.RANDOM.nextFloat() * 2 + 1
            val up = RandomUtils.RANDOM.nextFloat() * 2F + 1
            val scale = RandomUtils.RANDOM.nextFloat() + 1.5F

            val star = Star(image, up, stay, scale)
            addActor(star)
            star.touchable = Touchable.disabled
            // Side length ranges from 0 up to a hundredth of the world height, so under 12 for a
            // height of 1200.
            val starSize = RandomUtils.RANDOM.nextFloat() * BaseScreen.GAME_WORLD_HEIGHT / 100
            star.setBounds(RandomUtils.RANDOM.nextInt(w).toFloat(), RandomUtils.RANDOM.nextInt(h).toFloat(), starSize, starSize)
        }
    }
}
