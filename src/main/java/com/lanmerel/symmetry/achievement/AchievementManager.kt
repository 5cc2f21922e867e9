/*
 * Keeps achievement unlocks in local preferences and mirrors them to the game-service client. An
 * unlock is always written locally before it is sent, and it is sent only while a session is
 * active. sync() later reconciles both sides and rechecks conditions derived from ChapterManager
 * progress. init() must run before any remote call; otherwise gsClient stays null and every remote
 * step is skipped. Leaderboard submission, login, logoff and the service screens go through the
 * same client.
 */
package com.lanmerel.symmetry.achievement

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Preferences
import com.badlogic.gdx.utils.Array
import com.lanmerel.symmetry.analytic.EventType
import com.lanmerel.symmetry.stage.game.level.Chapter
import com.lanmerel.symmetry.stage.game.level.ChapterLevel
import com.lanmerel.symmetry.stage.game.level.ChapterManager
import com.lanmerel.symmetry.stage.game.level.Chapters
import com.lanmerel.symmetry.stage.game.level.GameMode
import com.lanmerel.symmetry.util.StatisticAnalyzer

import de.golfgl.gdxgamesvcs.GameServiceException
import de.golfgl.gdxgamesvcs.IGameServiceClient
import de.golfgl.gdxgamesvcs.achievement.IAchievement
import de.golfgl.gdxgamesvcs.achievement.IFetchAchievementsResponseListener

object AchievementManager {

    private var gsClient: IGameServiceClient? = null
    /**
     * Maps an enum name to true once that achievement is unlocked. The file is opened when the
     * object is first accessed, so Gdx.app must already exist by then.
     */
    private val ACHIEVEMENTS_PREF: Preferences = Gdx.app.getPreferences("achievements")

    /**
     * Only stores the client; it neither reads preferences nor starts a session.
     */
    fun init(gsClient: IGameServiceClient) {
        this.gsClient = gsClient
    }

    /**
     * Does nothing without an active session. The fetch pushes local unlocks that the service
     * lacks and copies remote unlocks to local storage. The progress checks below run right after
     * the fetch is requested, since nothing here waits for its response.
     */
    fun sync() {
        if (ggsSessionActive()) {
            gsClient?.fetchAchievements(object : IFetchAchievementsResponseListener {

                override fun onFetchAchievementsResponse(response: Array<IAchievement?>?) {
                    response ?: return
                    for (ggsAchievement in response) {
                        ggsAchievement ?: continue
                        // Ids not mapped for the client's service give null and are skipped.
                        val achievement =
                                Achievement.byGgsId(ggsAchievement.achievementId, gsClient?.gameServiceId)
                        if (achievement != null) {
                            // Example: an achievement unlocked locally while offline is still
                            // locked remotely, so it is pushed now.
                            if (!ggsAchievement.isUnlocked &&
                                    ACHIEVEMENTS_PREF.getBoolean(achievement.name, false)) {
                                gsClient?.unlockAchievement(ggsAchievement.achievementId)
                            }
                            // A remote unlock is copied locally. No path here ever clears a flag
                            // on either side.
                            if (ggsAchievement.isUnlocked) {
                                ACHIEVEMENTS_PREF.putBoolean(achievement.name, true)
                            }
                        }
                    }
                    // One flush after the loop persists all flags written in it.
                    ACHIEVEMENTS_PREF.flush()
                }
            })

            // Re-derives achievements from saved progress so earlier misses are unlocked now;
            // unlockAchievement ignores entries already recorded.
            checkTutorialAchievements()
            checkLevelAchievements(ChapterManager.completedUnique())
            ChapterManager.all().values.forEach {
                checkChapterClassicCompleteAchievements(it)
                checkChapterInsideoutCompleteAchievements(it)
                checkChapterUnlockedAchievements(it)
            }
        }
    }

    fun showAchievements() {
        if (ggsSessionActive()) {
            try {
                gsClient?.showAchievements()
            } catch (e: GameServiceException) {
                // The early return stops the !! below from throwing when the exception carries no
                // message.
                e.message ?: return
                StatisticAnalyzer.logEvent(
                    EventType.GGS_ERROR.name,
                    e.message!!
                )
            }
        }
    }

    /**
     * False while the client is unset or has no active session. Most remote calls are gated on
     * this, but login, logoff and showLeaderboard are not.
     */
    fun ggsSessionActive() = gsClient?.isSessionActive ?: false

    /**
     * Does nothing for an achievement already unlocked. The local flag is set even without a
     * session, and sync() pushes it later. The event name joins type and enum name, for example
     * UNLOCK_ACHIEVEMENTS_achievementFirstTry.
     */
    fun unlockAchievement(achievement: Achievement) {
        if (!isAchievementUnlocked(achievement)) {
            ACHIEVEMENTS_PREF.putBoolean(achievement.name, true)
            if (ggsSessionActive()) {
                gsClient?.unlockAchievement(achievement.id(gsClient?.gameServiceId))
            }
            StatisticAnalyzer.logEvent(
                EventType.UNLOCK_ACHIEVEMENTS.name + "_" + achievement.name,
                achievement.name
            )
            ACHIEVEMENTS_PREF.flush()
        }
    }

    /**
     * Catch-up version for sync(): a completed tutorial unlocks all three tutorial achievements at
     * once.
     */
    fun checkTutorialAchievements() {
        if (ChapterManager.tutorialIsCompleted()) {
            unlockAchievement(Achievement.achievementYouAreReady)
            unlockAchievement(Achievement.achievementZenMode)
            unlockAchievement(Achievement.achievementFirstTry)
        }
    }

    /**
     * Per-level version: level Chapters.ONE.value + "_7" logs the tutorial event and unlocks two
     * achievements, "_1" unlocks achievementFirstTry, and any other level does nothing.
     */
    fun checkTutorialAchievements(level: ChapterLevel) {
        if (level.id == Chapters.ONE.value + "_7") {
            StatisticAnalyzer.logEvent(EventType.TUTORIAL_COMPLETE.name, EventType.TUTORIAL_COMPLETE.name)
            unlockAchievement(Achievement.achievementYouAreReady)
            unlockAchievement(Achievement.achievementZenMode)
        } else if (level.id == Chapters.ONE.value + "_1") {
            unlockAchievement(Achievement.achievementFirstTry)
        }
    }

    /**
     * Thresholds are cumulative. For example, 95 unique completions unlock Connoisseur, Disciple
     * and Beginner, while Master and Genius stay locked. Repeat calls skip entries already
     * unlocked.
     */
    fun checkLevelAchievements(completedUnique: Int) {
        if (completedUnique >= 240) {
            unlockAchievement(Achievement.achievementSymmetryGenius)
        }
        if (completedUnique >= 180) {
            unlockAchievement(Achievement.achievementSymmetryMaster)
        }
        if (completedUnique >= 90) {
            unlockAchievement(Achievement.achievementSymmetryConnoisseur)
        }
        if (completedUnique >= 30) {
            unlockAchievement(Achievement.achievementSymmetryDisciple)
        }
        if (completedUnique >= 10) {
            unlockAchievement(Achievement.achievementSymmetryBeginner)
        }
    }

    private fun isAchievementUnlocked(achievement: Achievement) =
            ACHIEVEMENTS_PREF.getBoolean(achievement.name, false)

    /**
     * Without a session the score is dropped and not kept for later.
     */
    fun submitToLeaderboard(leaderBoard: Leaderboard, score: Int) {
        if (ggsSessionActive()) {
            gsClient?.submitToLeaderboard(leaderBoard.ggsId(), score.toLong(), null)
        }
    }

    fun ggsLogin() {
        gsClient?.logIn()
    }

    fun ggsLogoff() {
        gsClient?.logOff()
    }

    /**
     * A null leaderboard is passed through as a null id. Exceptions without a message are
     * swallowed without logging.
     */
    fun showLeaderboard(leaderboard: Leaderboard?) {
        try {
            when (leaderboard) {
                null ->  gsClient?.showLeaderboards(null)
                else ->  gsClient?.showLeaderboards(leaderboard.ggsId())
            }
        } catch (e: GameServiceException) {
            e.message ?: return
            StatisticAnalyzer.logEvent(
                EventType.GGS_ERROR.name,
                e.message!!
            )
        }
    }

    /**
     * Returns if any CLASSIC level is incomplete, so a chapter with no CLASSIC levels counts as
     * complete. Chapter ids other than ONE to FOUR unlock nothing.
     */
    fun checkChapterClassicCompleteAchievements(chapter: Chapter) {
        if (chapter.levels.filter { it.gameMode == GameMode.CLASSIC }.any { !it.completed }) {
            return
        }

        if (Chapters.ONE.value == chapter.id) {
            checkChapterAchievement(Achievement.achievementCompleteClassicChapterI)
        } else if (Chapters.TWO.value == chapter.id) {
            checkChapterAchievement(Achievement.achievementCompleteClassicChapterII)
        } else if (Chapters.THREE.value == chapter.id) {
            checkChapterAchievement(Achievement.achievementCompleteClassicChapterIII)
        } else if (Chapters.FOUR.value == chapter.id) {
            checkChapterAchievement(Achievement.achievementCompleteClassicChapterIV)
        }
    }

    /**
     * Same rule as the classic check, applied to INSIDE_OUT levels.
     */
    fun checkChapterInsideoutCompleteAchievements(chapter: Chapter) {
        if (chapter.levels.filter { it.gameMode == GameMode.INSIDE_OUT }.any { !it.completed }) {
            return
        }

        if (Chapters.ONE.value == chapter.id) {
            checkChapterAchievement(Achievement.achievementCompleteInsideOutChapterI)
        } else if (Chapters.TWO.value == chapter.id) {
            checkChapterAchievement(Achievement.achievementCompleteInsideOutChapterII)
        } else if (Chapters.THREE.value == chapter.id) {
            checkChapterAchievement(Achievement.achievementCompleteInsideOutChapterIII)
        } else if (Chapters.FOUR.value == chapter.id) {
            checkChapterAchievement(Achievement.achievementCompleteInsideOutChapterIV)
        }
    }

    /**
     * Chapter ONE has no unlock achievement, so only TWO to FOUR are matched.
     */
    fun checkChapterUnlockedAchievements(chapter: Chapter) {
        if (!chapter.unlocked) {
            return
        }

        if (Chapters.TWO.value == chapter.id) {
            checkChapterAchievement(Achievement.achievementUnlockChapterII)
        } else if (Chapters.THREE.value == chapter.id) {
            checkChapterAchievement(Achievement.achievementUnlockChapterIII)
        } else if (Chapters.FOUR.value == chapter.id) {
            checkChapterAchievement(Achievement.achievementUnlockChapterIV)
        }
    }

    private fun checkChapterAchievement(achievement: Achievement) {
        if (!isAchievementUnlocked(achievement)) {
            unlockAchievement(achievement)
        }
    }
}
