/*
 * Builds the settings screen as one full-screen table drawn over the chapter's background, with a
 * title, a settings panel and a bottom group of rate, about and menu buttons. The table starts
 * fully transparent and fades in after it is added to the screen. The rate button stores a flag in
 * a preferences store before opening the store page. The about button overlays a new widget, and
 * the menu button returns to the main menu.
 */
package com.lanmerel.symmetry.stage.screen.settings

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.lanmerel.symmetry.stage.asset.Assets
import com.lanmerel.symmetry.stage.game.level.Chapters
import com.lanmerel.symmetry.stage.screen.BaseScreen
import com.lanmerel.symmetry.stage.screen.LiveBackground
import com.lanmerel.symmetry.stage.screen.ScreenEnum
import com.lanmerel.symmetry.stage.screen.ScreenManager
import com.lanmerel.symmetry.stage.ui.LanguageUtils
import com.lanmerel.symmetry.stage.ui.UI
import com.lanmerel.symmetry.stage.widget.AboutWidget
import com.lanmerel.symmetry.util.Sounds

/**
 * The chapter only decides which atlas region is drawn behind the content.
 */
class SettingsScreen(
    val chapter: Chapters,
) : BaseScreen() {

    /**
     * Opened when the screen is constructed, so Gdx.app must be ready by then.
     */
    private val RATE_PREF = Gdx.app.getPreferences("rated")

    private val content = Table()

    override fun buildStage() {
        // Alpha starts at 0 so the action added at the end can fade the table in from fully
        // transparent.
        content.color.a = 0f
        content.background = TextureRegionDrawable(Assets.findRegion(chapter.background))
        content.addActor(LiveBackground(GAME_WORLD_WIDTH, GAME_WORLD_HEIGHT, 75))
        // An empty first row acts as a spacer of half the row gap above the title.
        content.add().space(WIDGET_ROW_SPACE / 2).row()
        content.add(
            Label(
                LanguageUtils.get("settings"),
                UI.bigStyle
            )
        ).center().space(WIDGET_ROW_SPACE / 2f).row()
        // expand() lets this row take all leftover height, top-aligned, which pushes the button
        // group down to the bottom row.
        content.add(
            SettingsPanel()
        ).spaceBottom(WIDGET_ROW_SPACE / 2f).top().expand().row()
        // Rate and about buttons are 1/2.5 of the world width by 1/18 of the world height; a 480
        // by 800 world would give 192 by about 44.4.
        content.add(
            Table().also { table ->
                table.add(
                    TextButton(
                        LanguageUtils.get("button_rate"),
                        UI.getButtonStyle("selected_button", "selected_button", Color.BLACK)
                    ).also { button ->
                        button.color = Color.SKY
                        button.addListener(object : ClickListener() {
                            override fun clicked(
                                event: InputEvent,
                                x: Float,
                                y: Float
                            ) {
                                super.clicked(event, x, y)
                                // Remember that the user was sent to rate the app
                                RATE_PREF.putBoolean("rated", true)
                                // flush() writes the flag to storage at once, before the browser
                                // or store app takes focus.
                                RATE_PREF.flush()
                                Gdx.net.openURI(PLAY_STORE_LINK)
                            }
                        })
                    }
                ).size(GAME_WORLD_WIDTH / 2.5f, GAME_WORLD_HEIGHT / 18f).expandX()
                    .spaceBottom(WIDGET_ROW_SPACE / 2f).center().row()
                table.add(
                    TextButton(
                        LanguageUtils.get("about"),
                        UI.getButtonStyle("selected_button", "selected_button", Color.BLACK)
                    ).also { button ->
                        button.addListener(object : ClickListener() {
                            override fun clicked(
                                event: InputEvent,
                                x: Float,
                                y: Float
                            ) {
                                super.clicked(event, x, y)
                                // The widget is added to the screen before init is called, and
                                // each click adds a fresh instance.
                                val widget = AboutWidget()
                                addActor(widget)
                                widget.init()
                            }
                        })
                    }
                ).size(GAME_WORLD_WIDTH / 2.5f, GAME_WORLD_HEIGHT / 18f).expandX()
                    .spaceBottom(WIDGET_ROW_SPACE / 2f).center().row()
                // Giving size one value makes this button square, one seventh of the world width
                // on each side.
                table.add(
                    TextButton(
                        LanguageUtils.get("button_menu"),
                        UI.buttonStyle
                    ).also { button ->
                        button.addListener(object : ClickListener() {
                            override fun clicked(
                                event: InputEvent,
                                x: Float,
                                y: Float
                            ) {
                                Sounds.playExit()
                                ScreenManager.showScreen(ScreenEnum.MAIN_MENU)
                            }
                        })
                    }
                ).size(GAME_WORLD_WIDTH / 7f).expandX()
                    .spaceBottom(WIDGET_ROW_SPACE / 2f).center().row()
            }
        ).spaceBottom(WIDGET_ROW_SPACE / 2f).bottom().fillX().row()
        content.add().row()
        content.setColor(content.color.r, content.color.g, content.color.b, 0f);
        addActor(content)
        // Fades alpha from 0 to 1 over 0.7 seconds; this only shows as a fade because alpha was
        // set to 0 above.
        content.addAction(Actions.alpha(1f, 0.7f))
        // The table is resized to its parent, so the layout follows the stage size.
        content.setFillParent(true)
    }

    /**
     * Stops the fade-in if the screen is disposed while it is still running.
     */
    override fun dispose() {
        content.clearActions()
    }

    override fun pause() {}

    override fun resume() {}

    override fun hide() {}

    companion object {
        private const val PLAY_STORE_LINK = "https://play.google.com/store/apps/details?id=com.lanmerel.symmetry"
    }

}
