/*
 * Hosts the level generator: buildStage replaces content with a full-screen LevelParameterWidget
 * on a background image, then adds a LiveBackground; pause, resume and hide do nothing.
 */
package com.lanmerel.symmetry.levelgenerator

import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.lanmerel.symmetry.stage.asset.Assets
import com.lanmerel.symmetry.stage.screen.BaseScreen
import com.lanmerel.symmetry.stage.screen.LiveBackground

class LevelGeneratorScreen : BaseScreen() {

    var content = Table()

    override fun pause() {

    }

    override fun resume() {
    }

    override fun hide() {
    }

    override fun buildStage() {
        content = LevelParameterWidget()
        content.setBackground(TextureRegionDrawable(Assets.findRegion("back_i")))
        content.setFillParent(true)
        addActor(content)
        // Added after content, so scene2d draws it on top of the widget.
        addActor(
            LiveBackground(
                1920, 1080, 300
            )
        )
    }
}
