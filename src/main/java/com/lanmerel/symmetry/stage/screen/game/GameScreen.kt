/*
 * Builds the in-game screen for one level. buildStage plays the theme and logs the start. It then
 * lays out a full-screen table that fades in, holding a top panel (prompt, remaining steps,
 * pause), an optional level comment, the level's game board and next-level button, and a bottom
 * panel (retry, plus skip outside preview). The level itself is added as an actor, and a
 * BoardListener on the screen is given the level. Button clicks add overlay widgets for pause, ads
 * or skipping onto the screen, and a shared flag decides whether buttons get their signatures.
 */
package com.lanmerel.symmetry.stage.screen.game

import com.badlogic.gdx.scenes.scene2d.Action
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Button
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.utils.Align
import com.lanmerel.symmetry.ads.AdsController
import com.lanmerel.symmetry.analytic.EventType
import com.lanmerel.symmetry.purchase.Purchaser
import com.lanmerel.symmetry.stage.asset.Assets
import com.lanmerel.symmetry.stage.game.BoardListener
import com.lanmerel.symmetry.stage.game.energy.EnchantmentManager
import com.lanmerel.symmetry.stage.game.level.AbstractLevel
import com.lanmerel.symmetry.stage.screen.BaseScreen
import com.lanmerel.symmetry.stage.screen.LiveBackground
import com.lanmerel.symmetry.stage.ui.LanguageUtils
import com.lanmerel.symmetry.stage.ui.SelectSoundClickListener
import com.lanmerel.symmetry.stage.ui.UI
import com.lanmerel.symmetry.stage.widget.AdsWidget
import com.lanmerel.symmetry.stage.widget.AutoRefreshLabel
import com.lanmerel.symmetry.stage.widget.SkipLevelWidget
import com.lanmerel.symmetry.util.Settings
import com.lanmerel.symmetry.util.Sounds
import com.lanmerel.symmetry.util.StatisticAnalyzer

class GameScreen(private val level: AbstractLevel) : BaseScreen() {

    companion object {
        /**
         * Shared by every GameScreen instance, and true only until the first buildStage finishes.
         * So only the first screen built in the process passes sign = true to its SigningButtons.
         */
        private var showButtonSignature = true
    }

    private val contentTable: Table = Table()


    override fun buildStage() {

        Sounds.playTheme()

        StatisticAnalyzer.logEvent(EventType.NEW_GAME.name, level.id)

        addActor(contentTable)
        // Alpha jumps to 0, then rises to 1 over one second, so the whole layout fades in.
        contentTable.addAction(Actions.sequence(Actions.alpha(0f), Actions.alpha(1f, 1f)))
        contentTable.setFillParent(true)
        contentTable.background = TextureRegionDrawable(Assets.findRegion(level.chapter.background))

        // Added after contentTable, so this moving background is drawn above the table's chapter
        // background texture.
        addActor(
            LiveBackground(
                GAME_WORLD_WIDTH, GAME_WORLD_HEIGHT,
                size = 50
            )
        )

        // An empty first cell acts as a top spacer a quarter of a row space high.
        contentTable.add().spaceBottom(WIDGET_ROW_SPACE / 4f).row()

        //Top panel
        val topPanel = Table()
        topPanel.add(

            SigningButton(
                button = PromptButton(level),
                signature = LanguageUtils.get("button_prompt"),
                type = SigningButton.Type.DOWN_LEFT,
                sign = showButtonSignature
            )


        ).left().expandX()
        topPanel.add(

            AutoRefreshLabel(level.stepsRemain.toString(), UI.bigStyle) {
                level.stepsRemain.toString()
            }.apply {
                setAlignment(Align.left)
            }

        ).expandX()

        val pauseButton = Button(UI.getButtonStyle("pause", "pause")).apply {
            addListener(object : SelectSoundClickListener() {
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    super.clicked(event, x, y)

                    val pauseWidget = PauseWidget(level)
                    // The qualifier is required: inside apply, a bare addActor would resolve to
                    // the Button, itself a Group, and put the overlay inside the button.
                    this@GameScreen.addActor(pauseWidget)
                    pauseWidget.init()
                }
            })
        }

        topPanel.add(
            SigningButton(
                button = pauseButton,
                signature = LanguageUtils.get("button_pause"),
                type = SigningButton.Type.DOWN_RIGHT,
                sign = showButtonSignature
            )
        ).right().expandX()

        contentTable.add(topPanel).top()
            .width(GAME_WORLD_WIDTH * 0.9f)
            .expandX()
            .row()

        // The level joins the stage as its own actor, apart from the table cell that later holds
        // its gameBoard.
        addActor(level)

        if (level.comment.isNotBlank()) {
            contentTable.add(
                Label(LanguageUtils.get(level.comment).toUpperCase(), UI.smallTextStyle).apply {
                    wrap = true
                    setAlignment(Align.center)
                }
            ).spaceTop(WIDGET_ROW_SPACE).width(GAME_WORLD_WIDTH * 0.8f).center().row()
        }


        // The cell is sized exactly to the board's pixel dimensions, and expand gives it the spare
        // height between the top rows and the bottom rows.
        contentTable.add(level.gameBoard)
            .center()
            .bottom()
            .size(level.gameBoard.getPixelSizeX().toFloat(), level.gameBoard.getPixelSizeY().toFloat())
            .spaceTop(WIDGET_ROW_SPACE)
            .expand()
            .row()

        // If the saved color-scheme key is missing from EnchantmentManager.colors, the first
        // scheme in the map is used instead.
        level.gameBoard.place(
            tileSkin = Settings.getTileSkin(),
            colorScheme = EnchantmentManager.colors[Settings.getTileColorSchemeSetting()] ?: EnchantmentManager.colors.values.first()
        )


        contentTable.add(level.nextLevelButton).center().space(WIDGET_ROW_SPACE / 2f).bottom().expand().row()

        // Levels flagged autoPrompts show a prompt as soon as the screen is built, after the board
        // has been placed.
        if (level.autoPrompts)
            level.prompt()

        //bottom panel
        val bottomPanel = Table()

        val rollback = Button(UI.getButtonStyle("rollback", "rollback"))
        rollback.addListener(object : SelectSoundClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                super.clicked(event, x, y)

                // The ad overlay, when AdsController asks for one, does not hold back the retry:
                // level.rollback() runs in the same click either way.
                if (AdsController.needToShow(level)) {
                    val adsWidget = AdsWidget(level)
                    addActor(adsWidget)
                    adsWidget.init()
                }

                level.rollback()

                StatisticAnalyzer.logEvent(EventType.GAME_RETRY.name, level.id)
            }
        })


        bottomPanel.add(
            SigningButton(
                button = rollback,
                signature = LanguageUtils.get("button_retry"),
                type = SigningButton.Type.UP_LEFT,
                sign = showButtonSignature
            )
        ).left().expandX()

        // Preview levels get no skip button, so their bottom panel holds only the retry button.
        if (!level.preview) {
            val nextButton = Button(UI.getButtonStyle("next", "next"))
            nextButton.isVisible = false
            // A polling action that starts with the button hidden. act returns false, which keeps
            // it attached and rechecked every frame, until a rewarded ad is available or the user
            // is VIP. It then shows the button and returns true, so the action is dropped.
            nextButton.addAction(object : Action() {
                override fun act(delta: Float): Boolean {
                    if (!AdsController.checkRewardedAds() && !Purchaser.vipUser()) return false

                    nextButton.isVisible = true
                    return true
                }
            })
            nextButton.addListener(object : SelectSoundClickListener() {
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    super.clicked(event, x, y)

                    // Only users who are neither VIP nor no-ads, and only when the setting allows
                    // it, get the SkipLevelWidget. Everyone else skips at once, with the skip
                    // logged, through nextLevel(true).
                    if (Settings.showSkipWidget() && !Purchaser.vipUser() && !Purchaser.noADSUser()) {
                        val widget = SkipLevelWidget(level)
                        widget.init()
                        addActor(widget)
                    } else {
                        StatisticAnalyzer.logEvent(EventType.SKIP_LEVEL.name, level.id)

                        level.nextLevel(true)
                    }
                }
            })
            bottomPanel.add(
                SigningButton(
                    button = nextButton,
                    signature = LanguageUtils.get("button_skip_level"),
                    type = SigningButton.Type.UP_RIGHT,
                    sign = showButtonSignature
                )
            ).right().expandX()
        }
        contentTable.add(bottomPanel)
            .bottom()
            .spaceBottom(WIDGET_ROW_SPACE / 3f)
            .expandX().height(WIDGET_ROW_SPACE).width(GAME_WORLD_WIDTH * 0.9f)
            .row()

        contentTable.add()

        // One listener on the whole screen, built for this level.
        addListener(BoardListener(level))

        contentTable.addAction(Actions.sequence(Actions.alpha(0f), Actions.alpha(1f, 1f)))

        // From here on, every newly built GameScreen creates its SigningButtons with sign = false.
        showButtonSignature = false
    }

    override fun pause() {
        //nothing to do
    }

    override fun resume() {
        //nothing to do
    }

    override fun hide() {
        //nothing to do
    }
}
