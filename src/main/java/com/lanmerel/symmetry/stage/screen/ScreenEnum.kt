/*
 * Maps each screen kind to a factory that builds a new BaseScreen from untyped arguments passed
 * through ScreenManager.showScreen. Each constant checks the runtime type of its leading arguments
 * to pick a constructor. MAIN_MENU and SETTINGS fall back to defaults when arguments are missing
 * or of another type, while GAME and CHAPTER reject them with IllegalAccessException.
 */
package com.lanmerel.symmetry.stage.screen

import com.lanmerel.symmetry.levelgenerator.LevelGeneratorScreen
import com.lanmerel.symmetry.stage.game.level.AbstractLevel
import com.lanmerel.symmetry.stage.game.level.ChapterLevel
import com.lanmerel.symmetry.stage.game.level.Chapters
import com.lanmerel.symmetry.stage.game.level.LevelMode
import com.lanmerel.symmetry.stage.screen.chapter.ChapterScreen
import com.lanmerel.symmetry.stage.screen.game.GameScreen
import com.lanmerel.symmetry.stage.screen.mainmenu.MainMenuScreen
import com.lanmerel.symmetry.stage.screen.settings.SettingsScreen

enum class ScreenEnum {

    MAIN_MENU{
        // A Chapters argument opens the menu at that chapter's index, and a Boolean opens it at
        // index 0 with that flag.
        override fun getScreen(vararg params: Any): BaseScreen = if (params.isNotEmpty() && params[0] is Chapters)
            MainMenuScreen((params[0] as Chapters).index)
        else if(params.isNotEmpty() && params[0] is Boolean)
            MainMenuScreen(0, params[0] as Boolean)
        else
            MainMenuScreen()
    },
    GAME{
        override fun getScreen(vararg params: Any): BaseScreen {
            if (params.isEmpty()) throw IllegalAccessException("Args is not a present")

            // The first argument must be a LevelMode, though only the second one, the level,
            // reaches the screen.
            if (params[0] !is LevelMode) throw IllegalAccessException("Args is not a game mode")

            if (params[1] is AbstractLevel)
                return GameScreen(params[1] as AbstractLevel)
            else if (params[1] is ChapterLevel)
                return GameScreen(params[1] as AbstractLevel)
            else
                throw IllegalAccessException("Args is not a level param")
        }
    },
    CHAPTER{
        override fun getScreen(vararg params: Any): BaseScreen {
            if (params.isEmpty()) throw IllegalAccessException("Args is not a present")

            return if (params[0] is Chapters)
                ChapterScreen(params[0] as Chapters)
            else
                throw IllegalAccessException("Args is not a chapter")
        }
    },
    LEVEL_GENERATOR{
        override fun getScreen(vararg params: Any): BaseScreen {
            return LevelGeneratorScreen()
        }
    },
    SETTINGS{
        // Without a Chapters argument, the settings screen opens for Chapters.ONE.
        override fun getScreen(vararg params: Any): BaseScreen = if (params.isNotEmpty() && params[0] is Chapters)
            SettingsScreen(params[0] as Chapters)
        else
            SettingsScreen(Chapters.ONE)
    };

    abstract fun  getScreen(vararg params: Any): BaseScreen
}
