/*
 * Base for screens that are also scene2d stages, stretching the window size onto the viewport and
 * drawing through one shared SpriteBatch by default. Each render clears the screen, advances
 * actors, refits the viewport to the current window and then draws.
 */
package com.lanmerel.symmetry.stage.screen

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.InputMultiplexer
import com.badlogic.gdx.Screen
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.utils.Scaling
import com.badlogic.gdx.utils.viewport.ScalingViewport
import com.badlogic.gdx.utils.viewport.Viewport

abstract class BaseScreen(viewport: Viewport = ScalingViewport(Scaling.stretch, Gdx.graphics.width.toFloat(), Gdx.graphics.height.toFloat(), OrthographicCamera())
        , batch: Batch = SPRITE_BATCH) : Stage(viewport, batch), Screen {

    companion object {
        val GAME_WORLD_WIDTH = Gdx.graphics.width
        val GAME_WORLD_HEIGHT = Gdx.graphics.height
        /**
         * Fifteen rows fit the world height; for example, a 1200 px tall window gives 80 px per
         * row.
         */
        val WIDGET_ROW_SPACE = GAME_WORLD_HEIGHT / 15F
        val SPRITE_BATCH = SpriteBatch()
    }

    abstract fun buildStage()

    override fun show() {
        val multiplexer = InputMultiplexer()
        // Index 0 puts this stage first among the multiplexer's processors.
        multiplexer.addProcessor(0, this)

        Gdx.input.inputProcessor = multiplexer
        Gdx.input.setCatchBackKey(true)
    }

    override fun render(delta: Float) {
        root.isTransform = false
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)

        act()
        resize(Gdx.graphics.width, Gdx.graphics.height);
        draw()
    }

    override fun resize(width: Int, height: Int) {
        // Passing true centers the camera on the viewport.
        viewport.update(width, height, true)
    }

}
