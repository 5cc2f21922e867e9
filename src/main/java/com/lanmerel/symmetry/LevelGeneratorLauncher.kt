package com.lanmerel.symmetry

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration

/**
 * Opens the level generator in a desktop window. Run from the repository root: saved levels go to
 * android/assets/levels.
 */
object LevelGeneratorLauncher {
    @JvmStatic
    fun main(args: Array<String>) {
        Lwjgl3Application(LevelGeneratorApplication(), Lwjgl3ApplicationConfiguration().apply {
            setTitle("Level generator")
            setWindowedMode(1920, 1080)
        })
    }
}
