package com.lanmerel.symmetry

import com.badlogic.gdx.Game
import com.lanmerel.symmetry.stage.asset.Assets
import com.lanmerel.symmetry.stage.screen.ScreenEnum
import com.lanmerel.symmetry.stage.screen.ScreenManager

/**
 * Used to manually generate levels.
 */
class LevelGeneratorApplication : Game() {

    override fun create() {
        Assets.init()
        ScreenManager.initialize(this)

        // Block until all assets are loaded
        while (!Assets.isFinished());
        // Runs only after every asset has loaded, so the generator screen can use any asset at
        // once.
        ScreenManager.showScreen(ScreenEnum.LEVEL_GENERATOR)
    }
}
