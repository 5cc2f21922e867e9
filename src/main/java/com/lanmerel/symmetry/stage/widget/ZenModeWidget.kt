/*
 * Builds a full-screen zen-mode menu: an info block with icon, title and description above a
 * column holding a game-mode selector, three difficulty buttons and a menu button. Call init after
 * construction; it lays out both blocks and then fades the widget in. The selected ModeButton
 * lives in a local captured by every listener in addButtons, so each difficulty button reads the
 * current mode at click time. It then generates a zen level from a random unlocked chapter,
 * removes the widget and opens the game screen.
 */
package com.lanmerel.symmetry.stage.widget

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.utils.Align
import com.lanmerel.symmetry.stage.asset.Assets
import com.lanmerel.symmetry.stage.game.ZenLevelGenerator
import com.lanmerel.symmetry.stage.game.level.ChapterManager
import com.lanmerel.symmetry.stage.game.level.Chapters
import com.lanmerel.symmetry.stage.game.level.GameMode
import com.lanmerel.symmetry.stage.game.level.LevelMode
import com.lanmerel.symmetry.stage.game.level.LevelParams
import com.lanmerel.symmetry.stage.screen.BaseScreen
import com.lanmerel.symmetry.stage.screen.ScreenEnum
import com.lanmerel.symmetry.stage.screen.ScreenManager
import com.lanmerel.symmetry.stage.screen.chapter.ModeButton
import com.lanmerel.symmetry.stage.ui.LanguageUtils
import com.lanmerel.symmetry.stage.ui.SelectSoundClickListener
import com.lanmerel.symmetry.stage.ui.UI
import com.lanmerel.symmetry.util.Sounds

class ZenModeWidget : AbstractWidget() {

    companion object {
        /**
         * Because the Image sits in the companion, every instance shares one actor, and adding it
         * to a new table detaches it from any earlier parent.
         */
        val ICON = Image(TextureRegionDrawable(Assets.findRegion("zen_mode")))
    }

    fun init() {
        addInfo()
        addButtons()

        // Only alpha is zeroed and RGB is kept; the sequence then fades from 0 to 1 over 0.5
        // seconds.
        setColor(color.r, color.g, color.b, 0f)
        addAction(Actions.sequence(Actions.alpha(0f), Actions.alpha(1f, 0.5f)))
        setFillParent(true)
    }

    private fun addInfo() {
        val table = Table()
        val title = Label(LanguageUtils.get("zen_mode_message"), UI.smallTextStyle)
        // An empty first row acts as a spacer above the icon.
        table.add().row()

        // The icon is a square whose side is a quarter of the world width.
        table.add(ICON).size(BaseScreen.GAME_WORLD_WIDTH / 4f).top().center()
            .space(BaseScreen.WIDGET_ROW_SPACE / 2f)
            .row()

        title.setAlignment(Align.center, Align.center)
        title.setWrap(true)
        // Wrapping needs a fixed width, so the title wraps at 90% of the world width, and expand
        // gives it the table's spare space.
        table.add(title).expand().width(BaseScreen.GAME_WORLD_WIDTH * 0.9f)
            .spaceBottom(BaseScreen.WIDGET_ROW_SPACE / 2)
            .row()

        val desc = Label(LanguageUtils.get("zen_mode_desc"), UI.midGrayTextStyle)
        desc.setWrap(true)
        desc.setAlignment(Align.center, Align.center)
        table.add(desc).top().width(BaseScreen.GAME_WORLD_WIDTH * 0.9f)
            .row()

        // The info table is pinned to the top and stretched to the widget's full width.
        add(table).spaceBottom(BaseScreen.WIDGET_ROW_SPACE)
            .top().expand().fillX()
            .row()
    }

    private fun addButtons() {
        val modes = Table()
        // This holds the selection across clicks because the mode listeners and the difficulty
        // listeners capture the same variable; it stays null until the CLASSIC iteration sets it.
        var currentModeButton: ModeButton? = null
        for (mode in GameMode.values()) {
            val button = ModeButton(mode)
            modes.add(button).spaceRight(BaseScreen.WIDGET_ROW_SPACE).expand()
            button.addListener(object : SelectSoundClickListener() {
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    super.clicked(event, x, y)
                    // The previous button is switched off before the clicked one is switched on,
                    // so reclicking the active button leaves it active.
                    currentModeButton?.active(false)
                    button.active(true)
                    currentModeButton = button
                }
            })
            // CLASSIC is preselected; the difficulty listeners also fall back to CLASSIC if the
            // variable is still null.
            if (mode == GameMode.CLASSIC) {
                currentModeButton = button
                button.active(true)
            }
        }

        val buttons = Table()
        val beginnerButton = TextButton(
            LanguageUtils.get("beginner"),
            UI.getButtonStyle("selected_button", "selected_button", Color.BLACK, 50))
        beginnerButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                // The widget is detached before the screen switch. If no chapter is unlocked, the
                // filtered list is empty and random() throws.
                remove()
                ScreenManager.showScreen(ScreenEnum.GAME, LevelMode.ZEN,
                    ZenLevelGenerator.generate(
                        LevelParams(
                            Chapters.values().filter { ChapterManager.chapterIsUnlocked(it) }.random(),
                        6, 5, 0.2f,
                            numberOfSymmetries = 2,
                            stepsFrom = 2,
                            stepTo = 6,
                            gameMode = currentModeButton?.mode ?: GameMode.CLASSIC)))
            }
        })
        // Compared with beginner (6, 5, two symmetries, steps 2–6), trainee raises the first two
        // positional values by one each and uses three symmetries with steps 6–13, tinted sky
        // blue.
        val traineeButton = TextButton(
            LanguageUtils.get("trainee"),
            UI.getButtonStyle("selected_button", "selected_button", Color.BLACK, 50))
        traineeButton.color = Color.SKY
        traineeButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                remove()
                ScreenManager.showScreen(ScreenEnum.GAME, LevelMode.ZEN,
                    ZenLevelGenerator.generate(
                        LevelParams(
                            Chapters.values().filter { ChapterManager.chapterIsUnlocked(it) }.random(),
                        7, 6, 0.2f,
                            numberOfSymmetries = 3,
                            stepsFrom = 6,
                            stepTo = 13,
                            gameMode = currentModeButton?.mode ?: GameMode.CLASSIC)))
            }
        })
        // Adept goes one step further: 8 and 7, four symmetries and steps 10–16, tinted salmon.
        val adeptButton = TextButton(
            LanguageUtils.get("adept"),
            UI.getButtonStyle("selected_button", "selected_button", Color.BLACK, 50))
        adeptButton.color = Color.SALMON
        adeptButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                remove()
                ScreenManager.showScreen(ScreenEnum.GAME, LevelMode.ZEN,
                    ZenLevelGenerator.generate(
                        LevelParams(
                            Chapters.values().filter { ChapterManager.chapterIsUnlocked(it) }.random(),
                        8, 7, 0.2f,
                            numberOfSymmetries = 4,
                            stepsFrom = 10,
                            stepTo = 16,
                            gameMode = currentModeButton?.mode ?: GameMode.CLASSIC)))
            }
        })

        val menuButton =
            TextButton(LanguageUtils.get("button_menu"), UI.smallButtonStyle)
        menuButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                // The menu button only plays the exit sound and removes the widget; it does not
                // switch screens.
                Sounds.playExit()
                remove()
            }
        })

        // The section label is left-aligned within 80% of the world width.
        buttons.add(Label(LanguageUtils.get("game_modes"), UI.smallTextStyle))
            .width(BaseScreen.GAME_WORLD_WIDTH * 0.8f)
            .spaceBottom(BaseScreen.WIDGET_ROW_SPACE / 2f).left().row()
        // The mode row is 70% of the world width wide and one eighteenth of the world height tall,
        // the same height as the buttons below.
        buttons.add(modes).size(BaseScreen.GAME_WORLD_WIDTH * 0.7f, BaseScreen.GAME_WORLD_HEIGHT / 18f)
            .spaceBottom(BaseScreen.WIDGET_ROW_SPACE).row()
        buttons.add(beginnerButton).size(BaseScreen.GAME_WORLD_WIDTH / 2f, BaseScreen.GAME_WORLD_HEIGHT / 18f)
            .spaceBottom(BaseScreen.WIDGET_ROW_SPACE / 2f).row()
        buttons.add(traineeButton).size(BaseScreen.GAME_WORLD_WIDTH / 2f, BaseScreen.GAME_WORLD_HEIGHT / 18f)
            .spaceBottom(BaseScreen.WIDGET_ROW_SPACE / 2f).row()
        buttons.add(adeptButton).size(BaseScreen.GAME_WORLD_WIDTH / 2f, BaseScreen.GAME_WORLD_HEIGHT / 18f)
            .spaceBottom(BaseScreen.WIDGET_ROW_SPACE).row()
        buttons.add(menuButton).size(BaseScreen.GAME_WORLD_WIDTH / 2f, BaseScreen.GAME_WORLD_HEIGHT / 18f)
            .spaceBottom(BaseScreen.WIDGET_ROW_SPACE / 2f).row()
        // A trailing empty row pads the bottom, and the column is anchored to the widget's bottom
        // and stretched across its width.
        buttons.add().row()
        add(buttons).bottom().expandX().fillX()
    }
}
