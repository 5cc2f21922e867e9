/*
 * A generated level whose successor is built from the current one rather than read from a file. On
 * moving on, generateNewGameParams derives the next size, symmetry count and active-tile range
 * from this board and the count of games played. ZenLevelGenerator then builds the level, and
 * nextLevel shows it directly or behind an ad depending on skip and purchase state. Completing a
 * level awards shards scaled by board width.
 */
package com.lanmerel.symmetry.stage.game.level

import com.lanmerel.symmetry.ads.AdsController
import com.lanmerel.symmetry.ads.reward.Reward
import com.lanmerel.symmetry.purchase.Purchaser
import com.lanmerel.symmetry.stage.game.Board
import com.lanmerel.symmetry.stage.game.ZenLevelGenerator
import com.lanmerel.symmetry.stage.game.energy.ShardsManager
import com.lanmerel.symmetry.stage.screen.ScreenEnum
import com.lanmerel.symmetry.stage.screen.ScreenManager
import com.lanmerel.symmetry.stage.widget.AdsWidget
import kotlin.math.min

class ZenLevel(
    id: String, chapter: Chapters, startBoard: Board, resultBoard: Board,
    val gamesPlayed: Int = 1,
    preview: Boolean = false,
    var shuffleChapter: Boolean = true,
    gameMode: GameMode = GameMode.CLASSIC
) : AbstractLevel(id, chapter, startBoard, resultBoard, preview = preview, gameMode = gameMode) {

    override fun nextLevel(skip: Boolean) {
        // A preview never chains to another level; it returns to the main menu for its chapter.
        if (preview) {
            ScreenManager.showScreen(ScreenEnum.MAIN_MENU, chapter)
        } else {
            val levelParams = generateNewGameParams()
            val nextLevel = ZenLevelGenerator.generate(levelParams)
            nextLevel.shuffleChapter = shuffleChapter
            // Skipping is free for VIP or no-ads users. Others see the next level only from the
            // rewarded-ad callback.
            if (skip) {
                if (Purchaser.vipUser() || Purchaser.noADSUser()) {
                    ScreenManager.showScreen(ScreenEnum.GAME, LevelMode.ZEN, nextLevel)
                } else {
                    AdsController.showRewardedAds(object : Reward {
                        override fun run() {
                            ScreenManager.showScreen(ScreenEnum.GAME, LevelMode.ZEN, nextLevel)
                        }
                    })
                }
            } else {
                // After a normal finish the ad widget takes over showing the next level when an ad
                // is due; it is added to the stage before init is called.
                if (AdsController.needToShow(nextLevel)) {
                    AdsWidget(nextLevel).also {
                        stage.addActor(it)
                        it.init()
                    }
                } else {
                    ScreenManager.showScreen(ScreenEnum.GAME, LevelMode.ZEN, nextLevel)
                }
            }
        }
    }

    override fun complete() {
        // Width alone sets the reward: 8 or more gives 3 shards, 7 gives 2, and anything smaller
        // gives 1.
        if (startBoard.sizeX >= 8) {
            ShardsManager.addShards(3)
        } else if (startBoard.sizeX >= 7) {
            ShardsManager.addShards(2)
        } else ShardsManager.addShards(1)
    }

    private fun generateNewGameParams(): LevelParams {
        var sizeX = startBoard.sizeX
        var sizeY = startBoard.sizeY
        var symNumber = startBoard.symmetries.size
        val loadFactor = startBoard.loadFactor
        // Only the carried-over count grows on a solve. The growth and difficulty rules below use
        // the current game's count.
        val gamesPlayed = if (solved) this.gamesPlayed + 1 else this.gamesPlayed
        val activeMin = min(20, this.gamesPlayed + 3)
        val activeMax = activeMin + 5
        // On every fifth game the shorter side grows by one, with height capped at 9 and width at
        // 8. For example, at 5x5 the width becomes 6, and at 8x8 nothing grows.
        if (this.gamesPlayed % 5 == 0) {
            if (sizeY < sizeX) {
                if (sizeY < 9)
                    sizeY++
            } else {
                if (sizeX < 8)
                    sizeX++
            }
        }

        // With 10 games played, activeMin is 13 and activeMax is 18, giving 3 symmetries. From 17
        // games on, activeMin reaches 20 and there are 4; below 3 games, the current count is
        // kept.
        if (activeMin >= 20) {
            symNumber = 4
        } else if (activeMin > 10) {
            symNumber = 3
        } else if (activeMin > 5) {
            symNumber = 2
        }

        // random() throws if no chapter is unlocked.
        val newChapter = if (shuffleChapter) {
            Chapters.values().filter {
                ChapterManager.chapterIsUnlocked(it)
            }.random()
        } else {
            chapter
        }
        return LevelParams(
            newChapter,
            sizeX, sizeY, loadFactor, false, false, symNumber, arrayOf(),
            gamesPlayed, false, activeMin, activeMax, gameMode
        )
    }

    companion object {
        const val ZEN_LEVEL_PRIZE = 1
    }
}
