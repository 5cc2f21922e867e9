/*
 * Builds the main menu once assets are loaded. It picks a starting chapter, lays out the title,
 * the chapter carousel, a footer of settings, shop and sound buttons, and a top row with the
 * shards icon and game-services buttons, then may open a daily-bonus or rating popup. buildStage
 * defers everything to initMenu and initStartUpWidgets, which run in that order.
 * currentChapterWidget is shared by the arrows, settings, shop and shard store, and
 * changeBackground cross-fades the full-screen image to match it. The game-services buttons appear
 * and disappear through scene2d fade actions, toggled by a flag in the login button's listener.
 */
package com.lanmerel.symmetry.stage.screen.mainmenu

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.Action
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.actions.Actions.*
import com.badlogic.gdx.scenes.scene2d.ui.Button
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.utils.Align
import com.lanmerel.symmetry.achievement.AchievementManager
import com.lanmerel.symmetry.purchase.Purchaser
import com.lanmerel.symmetry.stage.asset.Assets
import com.lanmerel.symmetry.stage.game.energy.ShardsManager
import com.lanmerel.symmetry.stage.game.level.ChapterManager
import com.lanmerel.symmetry.stage.game.level.Chapters
import com.lanmerel.symmetry.stage.screen.BaseScreen
import com.lanmerel.symmetry.stage.screen.LiveBackground
import com.lanmerel.symmetry.stage.screen.ScreenEnum
import com.lanmerel.symmetry.stage.screen.ScreenManager
import com.lanmerel.symmetry.stage.screen.donate.ShopWidget
import com.lanmerel.symmetry.stage.ui.SelectSoundClickListener
import com.lanmerel.symmetry.stage.ui.UI
import com.lanmerel.symmetry.stage.widget.DailyEventWidget
import com.lanmerel.symmetry.stage.widget.RateWidget
import com.lanmerel.symmetry.stage.widget.RestoreWidget
import com.lanmerel.symmetry.stage.widget.SaveWidget
import com.lanmerel.symmetry.stage.widget.ShardStoreWidget
import com.lanmerel.symmetry.stage.widget.ShardsIcon
import com.lanmerel.symmetry.util.Sounds

/**
 * currentChapterWidget of -1 means the chapter is picked automatically in buildStage. The index is
 * used both for the local chapterWidgets list and for Chapters.values(), so it must stay within
 * 0..3. Only when startUp is true can the daily bonus popup appear.
 */
class MainMenuScreen(var currentChapterWidget: Int = -1, val startUp: Boolean = false) : BaseScreen() {

    companion object {
        /**
         * Holds a "rated" boolean and a "timestamp" long read by initReviewWidget. Gdx.app must
         * already be set when the companion object is first touched.
         */
        private val RATE_PREF = Gdx.app.getPreferences("rated")
        /**
         * Milliseconds per day: 24 * 60 * 60 * 1000 = 86,400,000, which fits in an Int.
         */
        const val DAY = 24 * 60 * 60 * 1000
    }

    /**
     * Created by the first changeBackground call; later calls check isInitialized and fade the
     * existing image instead of adding another.
     */
    private lateinit var background: Image
    private val contentTable = Table()

    override fun buildStage() {
        // The action returns false each frame while loading continues, so nothing is built yet.
        // Once Assets.isFinished it builds the menu and returns true, which removes the action so
        // the build happens only once.
        addAction(object : Action() {
            override fun act(delta: Float): Boolean {
                if (Assets.isFinished()) {
                    if (currentChapterWidget == -1) {
                        // Picks the first unlocked chapter with levels left. For example, with ONE
                        // fully completed and TWO unlocked but unfinished, TWO's index is used; if
                        // no chapter qualifies it falls back to Chapters.FOUR.index.
                        currentChapterWidget = Chapters.values().firstOrNull {
                            ChapterManager.chapterIsUnlocked(it) && !ChapterManager.allLevelCompleted(it.value)
                        }?.index ?: Chapters.FOUR.index
                    }
                    initMenu()
                    // Runs after initMenu so any popup is added after the menu actors and draws on
                    // top of them.
                    initStartUpWidgets()
                    return true
                }
                return false
            }
        })
    }

    fun initStartUpWidgets() {
        // On start-up the daily bonus wins, and the rating prompt is tried only when no daily
        // widget was shown, so at most one popup opens per call.
        if (startUp) {
            if (!initDailyWidget()) {
                initReviewWidget()
            }
        } else {
            initReviewWidget()
        }
    }

    private fun initDailyWidget(): Boolean {
        // A result of -1 is treated as no bonus. Besides a bonus, the popup needs the tutorial
        // completed and ShardsManager.tutorialShown() false.
        val bonusShards = ShardsManager.updateDailyShardsBonus()
        if (bonusShards != -1 && ChapterManager.tutorialIsCompleted() && !ShardsManager.tutorialShown()) {
            val dailyWidget = DailyEventWidget(bonusShards)
            addActor(dailyWidget)
            dailyWidget.init()
            return true
        } else {
            return false
        }
    }

    private fun initMenu() {
        // alpha(0f) applies instantly, then the table fades to fully opaque over one second.
        contentTable.addAction(sequence(alpha(0f), alpha(1f, 1f)))
        Sounds.playTheme()

        val chapterWidgets = listOf(
            ChapterWidget(Chapters.ONE), ChapterWidget(Chapters.TWO),
            ChapterWidget(Chapters.THREE), ChapterWidget(Chapters.FOUR))

        // The first call adds the background before LiveBackground and contentTable, and actors
        // added earlier are drawn underneath later ones.
        changeBackground(chapterWidgets[currentChapterWidget].chapter)

        addActor(LiveBackground(GAME_WORLD_WIDTH, GAME_WORLD_HEIGHT, 75))

        addActor(contentTable)
        contentTable.setFillParent(true)

        val title = Label("ZEN SYMMETRY", UI.bigStyle)
        val slogan = Label("RELAXING\nBRAIN TEASER", UI.midTextStyle)
        val sloganTable = Table()
        title.setWrap(true)
        title.setAlignment(Align.center)
        slogan.setWrap(true)
        slogan.setAlignment(Align.center)
        sloganTable.add(title).center().width(GAME_WORLD_WIDTH * 0.9f).spaceBottom(WIDGET_ROW_SPACE / 4).row()
        sloganTable.add(slogan).center().width(GAME_WORLD_WIDTH * 0.9f)
        // upperButtons adds its row to contentTable before the slogan row is added, so the button
        // row sits above the title.
        upperButtons()

        contentTable.add(sloganTable).spaceBottom(WIDGET_ROW_SPACE / 2).expand().row()

        val chaptersTable = Table()
        // The arrows are hidden at the ends of the range: index 0 is the first chapter widget.
        val prevArrow = Button(UI.getButtonStyle("prev_chapter", "prev_chapter"))
        // The arrows are hidden at the ends of the range: index 0 is the first chapter widget.
        prevArrow.isVisible = currentChapterWidget != 0

        chaptersTable.add(prevArrow).spaceRight(WIDGET_ROW_SPACE / 4).size(GAME_WORLD_WIDTH / 8f)
        // Keeping the Cell lets the arrow listeners swap the chapter widget in place without
        // rebuilding chaptersTable.
        var chapterTableCell = chaptersTable.add(chapterWidgets[currentChapterWidget]).expand()
        val nextArrow = Button(UI.getButtonStyle("next_chapter", "next_chapter"))
        chaptersTable.add(nextArrow).spaceLeft(WIDGET_ROW_SPACE / 4).size(GAME_WORLD_WIDTH / 8f)
        // With four widgets the next arrow is hidden only at index 3.
        nextArrow.isVisible = currentChapterWidget != chapterWidgets.size - 1

        prevArrow.addListener(object : SelectSoundClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                super.clicked(event, x, y)
                // Clamped at 0. For example, from index 1 this gives 0 and hides prevArrow. The
                // next arrow is always shown again, since a step back cannot leave the index at
                // the end.
                currentChapterWidget = Math.max(0, currentChapterWidget - 1)
                nextArrow.setVisible(true)
                if (currentChapterWidget == 0) prevArrow.setVisible(false)
                chapterTableCell.clearActor()
                chapterTableCell.setActor(chapterWidgets[currentChapterWidget])
                changeBackground(chapterWidgets[currentChapterWidget].chapter)
            }
        })
        nextArrow.addListener(object : SelectSoundClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                super.clicked(event, x, y)
                // Clamped at size - 1. Going from 2 to 3 hides nextArrow, and prevArrow is always
                // shown again.
                currentChapterWidget = Math.min(currentChapterWidget + 1, chapterWidgets.size - 1)
                prevArrow.setVisible(true)
                if (currentChapterWidget == chapterWidgets.size - 1) nextArrow.setVisible(false)
                chapterTableCell.clearActor()
                chapterTableCell.setActor(chapterWidgets[currentChapterWidget])
                changeBackground(chapterWidgets[currentChapterWidget].chapter)
            }
        })
        contentTable.add(chaptersTable).expand().spaceBottom(WIDGET_ROW_SPACE).row()

        val footerTable = Table()
        val settingsButton = Button(UI.getButtonStyle("settings", "settings"))
        settingsButton.addListener(object : SelectSoundClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                super.clicked(event, x, y)
                // Relies on Chapters.values() having the same order as chapterWidgets.
                ScreenManager.showScreen(ScreenEnum.SETTINGS, Chapters.values()[currentChapterWidget])
            }
        })
        footerTable.add(settingsButton).size(WIDGET_ROW_SPACE * 0.7f).expand().left()
        // Empty expanding cells between the buttons push settings to the left, the shop to the
        // centre and sound to the right.
        footerTable.add().expand().fill()
        // The shop button is added only if Purchaser.isReady() holds while the menu is being
        // built.
        if (Purchaser.isReady()) {
            val shopButton = Button(UI.getButtonStyle("shop", "shop"))
            shopButton.addListener(object : SelectSoundClickListener() {
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    super.clicked(event, x, y)
                    val shopWidget = ShopWidget(chapterWidgets[currentChapterWidget].chapter)
                    addActor(shopWidget)
                    shopWidget.init()
                }
            })
            footerTable.add(shopButton).size(WIDGET_ROW_SPACE * 0.7f).expand().center()
            footerTable.add().expand().fill()
        }
        val soundControl = Button(UI.getButtonStyle("sound_control", "sound_control"))
        // Half transparency marks music as off.
        if (!Sounds.musicEnabled()) soundControl.color.a = 0.5f
        soundControl.addListener(object : SelectSoundClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                super.clicked(event, x, y)
                soundControl.invalidate()
                // Both music and sound are set from the current music state, so one tap flips them
                // together. For example, with music on and sound off, both end up off.
                val musicEnabled = Sounds.musicEnabled()
                Sounds.music(!musicEnabled)
                Sounds.sound(!musicEnabled)
                if (!Sounds.musicEnabled()) {
                    soundControl.color.a = 0.5f
                } else {
                    soundControl.color.a = 1f
                }
            }
        })
        footerTable.add(soundControl).size(WIDGET_ROW_SPACE * 0.7f).expandX().right()
        contentTable.add(footerTable).bottom().height(GAME_WORLD_WIDTH * .15f).width(GAME_WORLD_WIDTH * 0.9f).row()
    }

    /**
     * Builds the top row: the shards icon on the left, a spacer, then four hidden game-services
     * buttons and the always-visible login button on the right.
     */
    private fun upperButtons() {
        val table = Table()
        val shardsIcon = ShardsIcon()
        shardsIcon.addListener(object : SelectSoundClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                super.clicked(event, x, y)
                val shardStoreWidget = ShardStoreWidget(Chapters.values()[currentChapterWidget])
                addActor(shardStoreWidget)
                shardStoreWidget.init()
            }
        })
        table.add(shardsIcon)
        table.add().expandX().fill()
        // Plays the icon's notification when a bonus is due (timeToBonus at or below zero) and the
        // shards tutorial has been shown.
        if (ShardsManager.timeToBonus <= 0 && ShardsManager.tutorialShown()) {
            shardsIcon.notificationAction()
        }
        val ggsAchievements = Button(UI.getButtonStyle("ggs_achiev", "ggs_achiev", Color.WHITE))
        // The achievements, restore, save and logoff buttons all start transparent and invisible,
        // and only ggsButton clicks reveal them.
        ggsAchievements.color.a = 0f
        ggsAchievements.isVisible = false
        table.add(ggsAchievements).size(WIDGET_ROW_SPACE * 0.6f).spaceRight(WIDGET_ROW_SPACE / 4).right()
        ggsAchievements.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                super.clicked(event, x, y)
                AchievementManager.showAchievements()
            }
        })
        val ggsRestore = Button(UI.getButtonStyle("ggs_restore", "ggs_restore"))
        ggsRestore.color.a = 0f
        table.add(ggsRestore).size(WIDGET_ROW_SPACE * 0.6f).spaceRight(WIDGET_ROW_SPACE / 4).right()
        ggsRestore.isVisible = false
        ggsRestore.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                super.clicked(event, x, y)
                if (AchievementManager.ggsSessionActive()) {
                    val restoreWidget = RestoreWidget()
                    addActor(restoreWidget)
                    restoreWidget.init()
                } else {
                    AchievementManager.ggsLogin()
                }
            }
        })
        val ggsSave = Button(UI.getButtonStyle("ggs_save", "ggs_save"))
        ggsSave.color.a = 0f
        table.add(ggsSave).size(WIDGET_ROW_SPACE * 0.6f).spaceRight(WIDGET_ROW_SPACE / 4).right()
        ggsSave.isVisible = false
        ggsSave.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                super.clicked(event, x, y)
                if (AchievementManager.ggsSessionActive()) {
                    val saveWidget = SaveWidget()
                    addActor(saveWidget)
                    saveWidget.init()
                } else {
                    AchievementManager.ggsLogin()
                }
            }
        })
        // ggs image to indicate we have ggs connected
        val ggsOffImage = Button(UI.getButtonStyle("gg_services_off", "gg_services_off"))
        ggsOffImage.color.a = 0f
        table.add(ggsOffImage).size(WIDGET_ROW_SPACE * 0.6f).spaceRight(WIDGET_ROW_SPACE / 4).right()
        ggsOffImage.isVisible = false
        // ggs button to login
        val ggsButton = Button(UI.getButtonStyle("ggServices", "ggServices"))
        // Dimmed to 0.4 while no session is active.
        ggsButton.color.a = if (AchievementManager.ggsSessionActive()) 1f else 0.4f
        //display proper ggs state when achievements loaded
        ggsAchievements.addAction(sequence(delay(2f), object : Action() {
            val start = System.currentTimeMillis()
            override fun act(delta: Float): Boolean {
                if (System.currentTimeMillis() - start > 10000) return true
                if (AchievementManager.ggsSessionActive()) {
                    ggsButton.color.a = 1f
                    AchievementManager.sync()
                    return true
                }
                return false
            }
        }))

        ggsButton.addListener(object : SelectSoundClickListener() {
            // Tracks whether the extra buttons are currently shown, so alternate clicks expand and
            // collapse them.
            private var clicked = false
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                super.clicked(event, x, y)
                if (AchievementManager.ggsSessionActive()) {
                    if (!clicked) {
                        clicked = true
                        // Staggered delays make the logoff image appear first, then save at 0.1 s,
                        // restore at 0.15 s and achievements at 0.2 s. Hiding runs in the opposite
                        // order.
                        ggsAchievements.addAction(sequence(visible(true), delay(0.2f), alpha(1f, .5f)))
                        ggsRestore.addAction(sequence(visible(true), delay(0.15f), alpha(1f, .5f)))
                        ggsSave.addAction(sequence(visible(true), delay(0.1f), alpha(1f, .5f)))
                        ggsOffImage.addAction(sequence(visible(true), alpha(1f, .5f)))
                    } else {
                        clicked = false
                        ggsAchievements.addAction(sequence(alpha(0f, .4f), visible(false)))
                        ggsRestore.addAction(sequence(delay(0.1f), alpha(0f, .4f), visible(false)))
                        ggsSave.addAction(sequence(delay(0.15f), alpha(0f, .4f), visible(false)))
                        ggsOffImage.addAction(sequence(delay(0.2f), alpha(0f, .4f), visible(false)))
                    }
                } else {
                    // Without a session the toggle resets, login is requested, and a polling
                    // action waits for the session.
                    clicked = false
                    AchievementManager.ggsLogin()
                    ggsButton.addAction(object : Action() {
                        // Starting at 1 makes the first act check at once; after that the session
                        // is checked once per second of accumulated delta. The action ends only
                        // when a session becomes active.
                        private var timestamp = 1f
                        override fun act(delta: Float): Boolean {
                            if (timestamp >= 1f) {
                                timestamp = 0f
                                if (AchievementManager.ggsSessionActive()) {
                                    ggsButton.color.a = 1f
                                    AchievementManager.sync()
                                    return true
                                }
                            }
                            timestamp += delta
                            return false
                        }
                    })
                }
            }
        })

        // Logging off fades out all four extra buttons over 0.2 s and dims the login button back
        // to 0.4.
        ggsOffImage.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                super.clicked(event, x, y)
                AchievementManager.ggsLogoff()
                ggsAchievements.addAction(sequence(alpha(0f, .2f), visible(false)))
                ggsRestore.addAction(sequence(alpha(0f, .2f), visible(false)))
                ggsSave.addAction(sequence(alpha(0f, .2f), visible(false)))
                ggsOffImage.addAction(sequence(alpha(0f, .2f), visible(false)))
                ggsButton.color.a = 0.4f
            }
        })
        table.add(ggsButton).size(WIDGET_ROW_SPACE * 0.7f).right()
        contentTable.add(table).top().height(WIDGET_ROW_SPACE).expandX().width(GAME_WORLD_WIDTH * 0.9f).spaceBottom(WIDGET_ROW_SPACE / 4).row()
    }

    fun changeBackground(chapter: Chapters) {
        // The first call creates the image; later calls animate the existing one.
        if (this::background.isInitialized) {
            background.clearActions()
            // clearActions cancels an unfinished fade, so quick arrow clicks do not stack. The
            // image fades to 0.3 over 0.5 s, a one-shot action swaps the texture while it is dim,
            // then it fades back to 1 over 0.5 s.
            background.addAction(sequence(alpha(0.3f, 0.5f), object : Action() {
                override fun act(delta: Float): Boolean {
                    background.setDrawable(TextureRegionDrawable(Assets.findRegion(chapter.background)))
                    return true
                }
            }, alpha(1f, 0.5f)))
        } else {
            background = Image(TextureRegionDrawable(Assets.findRegion(chapter.background)))
            addActor(background)
            background.setFillParent(true)
        }
    }

    /**
     * hide, pause and resume are left empty, so these lifecycle events do nothing extra on this
     * screen.
     */
    override fun hide() {
    }

    override fun pause() {
    }

    override fun resume() {
    }

    private fun initReviewWidget() {
        val currentTimeMillis = System.currentTimeMillis()
        // The prompt needs chapter TWO unlocked, "rated" false, and at least DAY ms since the
        // stored timestamp. With the default of 0 the first eligible check passes at once; after a
        // prompt at time T, the next can come no earlier than T + 86,400,000.
        if (ChapterManager.getChapter(Chapters.TWO.value).unlocked && !RATE_PREF.getBoolean("rated", false) && currentTimeMillis - RATE_PREF.getLong("timestamp", 0L) >= DAY) {
            val rateWidget = RateWidget()
            rateWidget.init()
            addActor(rateWidget)
            RATE_PREF.putLong("timestamp", currentTimeMillis)
        }
        // Persists the new timestamp; it runs even when nothing was written.
        RATE_PREF.flush()
    }
}
