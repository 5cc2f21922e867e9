/*
 * Holds the game and swaps its screens: the new screen is built and filled before it replaces the
 * old one, which is then disposed.
 */
package com.lanmerel.symmetry.stage.screen

import com.badlogic.gdx.Game

object ScreenManager {

    private var game: Game? = null

    fun initialize(game: Game?) {
        this.game = game
    }

    fun showScreen(screenEnum: ScreenEnum, vararg params: Any) {
        val  currentScreen = game?.screen

        val newScreen = screenEnum.getScreen(*params)
        newScreen.buildStage()
        game?.screen = newScreen

        currentScreen?.dispose()
    }

}
