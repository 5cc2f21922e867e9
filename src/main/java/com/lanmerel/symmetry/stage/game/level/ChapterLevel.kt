package com.lanmerel.symmetry.stage.game.level

import com.lanmerel.symmetry.ads.AdsController
import com.lanmerel.symmetry.ads.reward.Reward
import com.lanmerel.symmetry.purchase.Purchaser
import com.lanmerel.symmetry.stage.game.Board
import com.lanmerel.symmetry.stage.game.energy.ShardsManager
import com.lanmerel.symmetry.stage.screen.ScreenEnum
import com.lanmerel.symmetry.stage.screen.ScreenManager
import com.lanmerel.symmetry.stage.widget.AdsWidget

/**
 * A level read from a chapter's level file. level is the file name, its number in the mode.
 */
class ChapterLevel(
    id: String,
    chapter: Chapters,
    val difficulty: Difficulty,
    var unlocked: Boolean,
    var completed: Boolean,
    startBoard: Board,
    resultBoard: Board,
    comment: String,
    autoPrompts: Boolean,
    val level: String,
    gameMode: GameMode
) : AbstractLevel(id, chapter, startBoard, resultBoard, comment, autoPrompts, gameMode = gameMode) {

    private var next: ChapterLevel? = null

    /**
     * The prize is paid on the first completion only.
     */
    override fun complete() {
        if (!completed) {
            ShardsManager.addShards(difficulty.prize)
        }
        next = ChapterManager.complete(this)
        completed = true
    }

    /**
     * A skip unlocks the next level, for a rewarded ad unless the user is VIP or no-ads. At the
     * chapter's end the chapter screen opens.
     */
    override fun nextLevel(skip: Boolean) {
        if (skip) {
            val skipLevel = object : Reward {
                override fun run() {
                    show(ChapterManager.unlockNextLevel(this@ChapterLevel))
                }
            }
            if (Purchaser.vipUser() || Purchaser.noADSUser()) {
                skipLevel.run()
            } else {
                AdsController.showRewardedAds(skipLevel)
            }
        } else {
            val nextLevel = next
            if (nextLevel != null && AdsController.needToShow(nextLevel)) {
                AdsWidget(nextLevel).also {
                    stage.addActor(it)
                    it.init()
                }
            } else {
                show(nextLevel)
            }
        }
    }

    private fun show(level: ChapterLevel?) {
        if (level == null) {
            ScreenManager.showScreen(ScreenEnum.CHAPTER, chapter)
        } else {
            ScreenManager.showScreen(ScreenEnum.GAME, LevelMode.LEVEL, level)
        }
    }
}
