/*
 * Builds the scrollable content for one chapter and one game mode: a section for each difficulty,
 * with a header and a grid of numbered level buttons. Each header shows the localized difficulty
 * name on the left and its shard prize on the right. A button's style shows completed first, then
 * unlocked, then locked. Only unlocked buttons get a click listener, which splits the level id
 * into chapter, mode and level and opens the game screen with the level that LevelReader returns.
 * In chapter one's inside-out mode, every section shows a closed notice instead of buttons until
 * the chapter's tenth level is completed.
 */
package com.lanmerel.symmetry.stage.screen.chapter

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align
import com.lanmerel.symmetry.stage.asset.Assets
import com.lanmerel.symmetry.stage.game.level.Chapter
import com.lanmerel.symmetry.stage.game.level.ChapterLevel
import com.lanmerel.symmetry.stage.game.level.Chapters
import com.lanmerel.symmetry.stage.game.level.Difficulty
import com.lanmerel.symmetry.stage.game.level.GameMode
import com.lanmerel.symmetry.stage.game.level.LevelMode
import com.lanmerel.symmetry.stage.game.level.LevelReader
import com.lanmerel.symmetry.stage.screen.BaseScreen.Companion.GAME_WORLD_WIDTH
import com.lanmerel.symmetry.stage.screen.BaseScreen.Companion.WIDGET_ROW_SPACE
import com.lanmerel.symmetry.stage.screen.ScreenEnum
import com.lanmerel.symmetry.stage.screen.ScreenManager
import com.lanmerel.symmetry.stage.ui.LanguageUtils
import com.lanmerel.symmetry.stage.ui.UI
import com.lanmerel.symmetry.stage.widget.ShardsIcon

import java.util.Locale

class ChapterTable(chapter: Chapter, gameMode : GameMode) : Table(){

    companion object {

        /**
         * The three styles differ only in their border region: normal, completed and locked.
         */
        private val BUTTON_STYLE = UI.getButtonStyle("border", "border", Color.WHITE)
        private val COMPLETED_BUTTON_STYLE = UI.getButtonStyle("border_complete","border_complete", Color.WHITE)
        private val LOCKED_BUTTON_STYLE = UI.getButtonStyle("border_locked","border_locked", Color.WHITE)

        /**
         * Phone aspect ratios fit fewer and larger buttons per width: one seventh of the world
         * width instead of one tenth.
         */
        val LEVEL_BUTTON_SIZE = if(UI.isPhoneAspectRatio()) GAME_WORLD_WIDTH / 7 else GAME_WORLD_WIDTH / 10

        /**
         * Number of level buttons per grid row.
         */
        private const val COL = 4
    }

    init{
        // The counter is shared by all sections, so numbering continues across difficulties. Row
        // breaks follow each section's own button count, so every section's grid lines up in rows
        // of COL.
        var level = 0
        for(difficultyType : Difficulty in Difficulty.values()){
            val head = Table()
            // Lowercasing with Locale.US keeps the translation key independent of the device
            // language, for example the Turkish dotted and dotless i.
            head.add(Label(LanguageUtils.get(difficultyType.name.lowercase(Locale.US)), UI.midTextStyle)).expandX().left()
            // An empty cell that expands to fill the space, pushing the prize icon to the right
            // edge.
            head.add().fillX().expandX()
            head.add(ShardsIcon(difficultyType.prize)).right()
            add(head).width(GAME_WORLD_WIDTH * .9f).expandX().spaceBottom(WIDGET_ROW_SPACE / 2).row()
            val next = Table()
            // Inside-out levels of chapter one stay closed until its tenth level is completed
            if(gameMode == GameMode.INSIDE_OUT && chapter.id == Chapters.ONE.value && !chapter.levels[9].completed){
                next.add(Image(Assets.findRegion("unlock_chapters"))).spaceBottom(WIDGET_ROW_SPACE / 4).size(WIDGET_ROW_SPACE).center().row()
                val text = Label(LanguageUtils.get("insideout_close_desc"), UI.midGrayTextStyle)
                text.setWrap(true)
                text.setAlignment(Align.center)
                next.add(text).center().width(GAME_WORLD_WIDTH*0.6f).row()
            }else {
                for (chapterLevel: ChapterLevel in chapter.levels.filter { level -> level.difficulty == difficultyType && level.gameMode == gameMode }) {
                    // A completed level always gets the completed style, even if it is not flagged
                    // as unlocked.
                    val buttonStyle = if (chapterLevel.completed) COMPLETED_BUTTON_STYLE else if (chapterLevel.unlocked) BUTTON_STYLE else LOCKED_BUTTON_STYLE
                    // The number is incremented before use, so the first button reads "1".
                    val levelButton = TextButton((++level).toString(), buttonStyle)
                    next.add(levelButton).size(LEVEL_BUTTON_SIZE.toFloat()).space(LEVEL_BUTTON_SIZE / 2f).expandX().fillX()
                    // next holds only this section's buttons, so cells.size counts them: a row
                    // break follows the 4th button, then the 8th, and so on.
                    if (next.cells.size % COL == 0) next.row()
                    // Locked buttons get no listener, so tapping them does nothing.
                    if(chapterLevel.unlocked){
                        levelButton.addListener(object : ClickListener() {
                            override fun clicked(event: InputEvent, x: Float, y: Float) {
                                super.clicked(event, x, y)
                                // Ids have either three parts (chapter, mode, level) or two
                                // (chapter, level). For two parts, such as "a_b", the mode falls
                                // back to the lowercased CLASSIC name.
                                val params = chapterLevel.id.split("_")
                                // This shadows the constructor's chapter; here it is the first
                                // part of the id, as a string.
                                val chapter = params[0]
                                // A three-part id such as "c_m_l" gives chapter "c", mode "m" and
                                // level "l".
                                val gameMode = if (params.size == 3) params[1] else GameMode.CLASSIC.name.lowercase()
                                val levelId = if (params.size == 3) params[2] else params[1]
                                ScreenManager.showScreen(ScreenEnum.GAME, LevelMode.LEVEL,
                                    LevelReader.read(chapter, gameMode, levelId)
                                )
                            }
                        })
                    }
                }
            }
            add(next).spaceBottom(WIDGET_ROW_SPACE).row()
        }
    }
}
