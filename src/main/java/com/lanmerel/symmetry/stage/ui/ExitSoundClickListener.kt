package com.lanmerel.symmetry.stage.ui

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.lanmerel.symmetry.util.Sounds

/**
 * Plays the exit sound on every click; subclasses call super.clicked to keep it.
 */
open class ExitSoundClickListener : ClickListener() {
    override fun clicked(event: InputEvent?, x: Float, y: Float) {
        Sounds.playExit()
    }
}
