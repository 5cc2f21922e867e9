/*
 * Builds one main-menu card per chapter with a localized title and a 4×4 preview board. Below them
 * it adds either play and zen-mode buttons for an unlocked chapter, or a preview-mode button and
 * an unlock hint for a locked one. The preview boards live in the companion object and are seeded
 * with sample tiles once. Each time a card is built, its board is placed again at the current tile
 * size. The preview-mode button starts hidden, is revealed by a polling action, and launches a
 * generated zen level either directly or after a rewarded ad.
 */
package com.lanmerel.symmetry.stage.screen.mainmenu

import com.badlogic.gdx.scenes.scene2d.Action
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align
import com.lanmerel.symmetry.ads.AdsController
import com.lanmerel.symmetry.ads.reward.Reward
import com.lanmerel.symmetry.purchase.Purchaser
import com.lanmerel.symmetry.stage.asset.Assets
import com.lanmerel.symmetry.stage.game.Board
import com.lanmerel.symmetry.stage.game.Symmetry
import com.lanmerel.symmetry.stage.game.Tile
import com.lanmerel.symmetry.stage.game.TileColorScheme
import com.lanmerel.symmetry.stage.game.ZenLevelGenerator
import com.lanmerel.symmetry.stage.game.energy.EnchantmentManager
import com.lanmerel.symmetry.stage.game.level.ChapterManager
import com.lanmerel.symmetry.stage.game.level.Chapters
import com.lanmerel.symmetry.stage.game.level.LevelMode
import com.lanmerel.symmetry.stage.game.level.LevelParams
import com.lanmerel.symmetry.stage.screen.BaseScreen
import com.lanmerel.symmetry.stage.screen.ScreenEnum
import com.lanmerel.symmetry.stage.screen.ScreenManager
import com.lanmerel.symmetry.stage.ui.LanguageUtils
import com.lanmerel.symmetry.stage.ui.UI
import com.lanmerel.symmetry.stage.widget.ZenModeWidget
import com.lanmerel.symmetry.util.Settings
import com.lanmerel.symmetry.util.Sounds

class ChapterWidget(val chapter: Chapters) : Table() {
    init {
        add(Label(LanguageUtils.get(chapter.value), UI.bigStyle)).expandX()
        row()
        // The lookup returns the single Board kept in the companion object, so every build of this
        // card for a chapter reuses and reparents the same actor. A chapter missing from the map
        // yields null, and the ?. calls below are then skipped.
        val preview = preview[chapter]
        // tileSpace is the cell edge: a share of the world width split over 4 cells. With a world
        // width of 800, a phone gets 100 per cell and a 400 square board, and other screens get 80
        // and 320.
        val tileSpace = if (UI.isPhoneAspectRatio()) {
            BaseScreen.GAME_WORLD_WIDTH * 0.5f / PREVIEW_SIZE
        } else {
            BaseScreen.GAME_WORLD_WIDTH * 0.4f / PREVIEW_SIZE
        }
        // tileSpace is truncated to Int here, so the tiles may cover slightly less than the
        // tileSpace × 4 cell.
        preview?.place(
            tileSpace.toInt(),
            Settings.getTileSkin(),
            EnchantmentManager.colors[Settings.getTileColorSchemeSetting()] ?: TileColorScheme()
        )
        // The cell is sized from the untruncated tileSpace, so it is always the full PREVIEW_SIZE
        // × tileSpace square whatever integer tile size was passed to place.
        add(preview).expand().size(tileSpace * PREVIEW_SIZE, tileSpace * PREVIEW_SIZE).spaceBottom(BaseScreen.WIDGET_ROW_SPACE / 2).expandX().center()
        row()
        // For an unlocked chapter, the play button and the preview board both open the chapter
        // screen. A locked chapter instead gets the preview-mode row and, when it has a
        // predecessor, a count of the levels still needed.
        if (ChapterManager.getChapter(chapter.value).unlocked) {
            val start = TextButton(LanguageUtils.get("button_play"), UI.bigButtonStyle).apply {
                addListener(object : ClickListener() {
                    override fun clicked(event: InputEvent?, x: Float, y: Float) {
                        super.clicked(event, x, y)
                        ScreenManager.showScreen(ScreenEnum.CHAPTER, chapter)
                    }
                })
            }
            // The board is shared: the listener that an earlier menu build added is removed first.
            preview?.clearListeners()
            preview?.addListener(object : ClickListener() {
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    super.clicked(event, x, y)
                    ScreenManager.showScreen(ScreenEnum.CHAPTER, chapter)
                }
            })
            add(start).expandX().fillX().center().spaceBottom(BaseScreen.WIDGET_ROW_SPACE / 2)
            row()
            if (ChapterManager.tutorialIsCompleted()) {
                val zenMode = TextButton(LanguageUtils.get("zen_mode"), UI.buttonStyle).apply {
                    addListener(object : ClickListener() {
                        override fun clicked(event: InputEvent?, x: Float, y: Float) {
                            super.clicked(event, x, y)
                            // The zen panel is attached to this card's grandparent rather than to
                            // this table, and init() is called after that add. If the card has no
                            // grandparent, the add is skipped but init still runs.
                            ZenModeWidget().apply {
                                this@ChapterWidget.parent?.parent?.addActor(this)
                                init()
                            }
                        }
                    })
                }
                add(zenMode).expandX().fillX().center()
                row()
            }
        } else {
            addPreviewButton()
            // Chapters.prev gives null for a chapter with no predecessor, and then no hint is
            // shown. Otherwise the remaining count is taken from the previous chapter's progress
            // and formatted into the localized chapter_blocked template.
            val previousChapter = Chapters.prev(chapter)?.value?.let { ChapterManager.getChapter(it) }
            if (previousChapter != null) {
                val requireLevelsToUnlock = ChapterManager.levelsRemainToUnlockChapter(previousChapter)
                val requireLevelsToUnlockString = String.format(LanguageUtils.get("chapter_blocked"), requireLevelsToUnlock)
                add(Label(requireLevelsToUnlockString, UI.midGrayTextStyle).apply {
                    setWrap(true)
                    setAlignment(Align.center)
                }).expandX().fillX().center().spaceBottom(BaseScreen.WIDGET_ROW_SPACE / 2)
                row()
            }
        }
    }

    /**
     * Builds the preview-mode row for a locked chapter. Clicking it starts a generated zen level
     * for this chapter with preview = true. No-ads and VIP users get the level at once, and
     * everyone else gets it only once a rewarded ad grants its reward.
     */
    private fun addPreviewButton() {
        val previewButton = Table().apply {
            add(Image(Assets.findRegion("remove_ads"))).size(BaseScreen.WIDGET_ROW_SPACE * 0.4f)
                .spaceRight(BaseScreen.WIDGET_ROW_SPACE / 8)
            add(Label(LanguageUtils.get("preview_mode"), UI.smallTextStyle))
            addListener(object : ClickListener() {
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    super.clicked(event, x, y)
                    // Both branches build identical LevelParams. The first flag is true only for
                    // chapter FOUR and the second only for chapter THREE.
                    if (Purchaser.noADSUser() || Purchaser.vipUser()) {
                        ScreenManager.showScreen(
                            ScreenEnum.GAME, LevelMode.ZEN, ZenLevelGenerator.generate(
                                LevelParams(
                                    chapter,
                                    7,
                                    5,
                                    0.3f,
                                    chapter == Chapters.FOUR,
                                    chapter == Chapters.THREE,
                                    3,
                                    preview = true
                                )
                            )
                        )
                    } else {
                        // The theme stops before the ad plays. The level is shown only from
                        // Reward.run, so if the reward never runs, the menu stays as it is.
                        Sounds.stopTheme()
                        AdsController.showRewardedAds(object : Reward {
                            override fun run() {
                                ScreenManager.showScreen(
                                    ScreenEnum.GAME, LevelMode.ZEN, ZenLevelGenerator.generate(
                                        LevelParams(
                                            chapter,
                                            7,
                                            5,
                                            0.3f,
                                            chapter == Chapters.FOUR,
                                            chapter == Chapters.THREE,
                                            3,
                                            preview = true
                                        )
                                    )
                                )
                            }
                        })
                    }
                }
            })
        }
        add(previewButton).expandX().fillX().center().spaceBottom(BaseScreen.WIDGET_ROW_SPACE / 4)
        row()
        // The row starts hidden, but its cell already takes space, so the layout does not shift
        // when it appears.
        previewButton.isVisible = false
        // Reveals the button once a rewarded ad is ready or the user is VIP
        previewButton.addAction(object : Action() {

            // This is set when the action is created, so nothing is checked until 250 ms after
            // that.
            var lastCheck = System.currentTimeMillis()

            // After 250 ms have passed, the ad and VIP checks run on every frame until one is
            // true. Returning true then makes scene2d remove the action, so the button is revealed
            // once and not hidden again here.
            override fun act(delta: Float): Boolean {
                val ms = System.currentTimeMillis()
                val shouldCheck = ms - lastCheck > 250 && (AdsController.checkRewardedAds() || Purchaser.vipUser())
                if (shouldCheck) {
                    lastCheck = ms
                    previewButton.isVisible = true
                }
                return shouldCheck
            }
        })
    }

    companion object {
        /**
         * This is the edge length, in cells, of every preview board and the divisor for tileSpace.
         * The boards are built from it once, when the companion initializes.
         */
        private var PREVIEW_SIZE = 4

        val one = Board(PREVIEW_SIZE, PREVIEW_SIZE, arrayOf(Symmetry(Symmetry.Type.MIRROR, 1, 2, 3, 2)), Tile.Type.SIMPLE, 0.3f, arrayOf(Symmetry.Type.MIRROR))

        private val two = Board(PREVIEW_SIZE, PREVIEW_SIZE, arrayOf(Symmetry(Symmetry.Type.POINT, 2, 2), Symmetry(Symmetry.Type.MIRROR, 1, 1, 1, 2), Symmetry(Symmetry.Type.MIRROR, 3, 2, 3, 3)), Tile.Type.SIMPLE, 0.2f, arrayOf(Symmetry.Type.POINT))

        private val three = Board(PREVIEW_SIZE, PREVIEW_SIZE, arrayOf(Symmetry(Symmetry.Type.POINT, 2, 2)), Tile.Type.COLOR, 0.3f, arrayOf(Symmetry.Type.MIRROR))

        private val four = Board(PREVIEW_SIZE, PREVIEW_SIZE, arrayOf(Symmetry(Symmetry.Type.POINT, 2, 2)), Tile.Type.MULTIFORM, 0.3f, arrayOf(Symmetry.Type.MIRROR))

        /**
         * Any Chapters value other than these four gets null from the lookup in init.
         */
        private val preview = mapOf(
            Chapters.ONE to one,
            Chapters.TWO to two,
            Chapters.THREE to three,
            Chapters.FOUR to four
        )

        /**
         * This runs once, after the boards above exist, and seeds their starting tiles. Board one
         * gets 1 in its four central cells, and two gets 1 at [1][1], [2][2], [0][1] and [3][2].
         * Board three gets COLOR tiles with 2 on the [1][1]–[2][2] diagonal and 3 on the other
         * diagonal. Board four gets MULTIFORM tiles 1, 5, 3 and 1.
         */
        init {
            one.tiles[1][1].value = 1
            one.tiles[2][1].value = 1
            one.tiles[1][2].value = 1
            one.tiles[2][2].value = 1

            two.tiles[1][1].value = 1
            two.tiles[2][2].value = 1
            two.tiles[0][1].value = 1
            two.tiles[3][2].value = 1

            three.tiles[1][1].value = 2
            three.tiles[1][1].type = Tile.Type.COLOR

            three.tiles[2][1].value = 3
            three.tiles[2][1].type = Tile.Type.COLOR

            three.tiles[1][2].value = 3
            three.tiles[1][2].type = Tile.Type.COLOR

            three.tiles[2][2].value = 2
            three.tiles[2][2].type = Tile.Type.COLOR

            four.tiles[0][0].value = 1
            four.tiles[0][0].type = Tile.Type.MULTIFORM
            four.tiles[2][1].value = 5
            four.tiles[2][1].type = Tile.Type.MULTIFORM
            four.tiles[1][2].value = 3
            four.tiles[1][2].type = Tile.Type.MULTIFORM
            four.tiles[3][3].value = 1
            four.tiles[3][3].type = Tile.Type.MULTIFORM
        }
    }
}
