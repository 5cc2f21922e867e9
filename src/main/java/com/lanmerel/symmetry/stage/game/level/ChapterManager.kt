/*
 * Loads chapters and their levels from the internal "levels/<chapter>/<mode>/<number>" asset
 * folders, caches them by chapter id, and applies unlock rules as they load. Progress is stored in
 * three libGDX preference stores: unlocked chapters, unlocked levels, and completed levels with a
 * running total. Completing a level through complete() marks the cached level done, may unlock the
 * next chapter, the chapter's first inside-out level and the following level, and runs achievement
 * checks before saving. Only getChapter, all and reloadAll are synchronized; the other methods
 * change the same cache and preferences without a lock.
 */
package com.lanmerel.symmetry.stage.game.level

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Preferences
import com.badlogic.gdx.files.FileHandle
import com.lanmerel.symmetry.achievement.AchievementManager
import com.lanmerel.symmetry.analytic.EventType
import com.lanmerel.symmetry.save.GameSaveManager
import com.lanmerel.symmetry.util.StatisticAnalyzer
import java.util.Locale

object ChapterManager {

    /**
     * Key of the running completion total, kept in the same store as the per-level flags keyed by
     * level id.
     */
    private const val LEVEL_COMPLETED_KEY = "level_completed"


    /**
     * These stores open when the object is first touched, so Gdx.app must already exist by then.
     */
    private val UNLOCKED_CHAPTER_PREF: Preferences = Gdx.app.getPreferences("chapter")
    private val COMPLETED_LEVELS_PREF: Preferences = Gdx.app.getPreferences("completed_levels")
    private val UNLOCKED_LEVELS_PREF: Preferences = Gdx.app.getPreferences("unlocked_levels")

    /**
     * Entries are never removed; reloadAll overwrites them with fresh instances.
     */
    private var chapters: MutableMap<String, Chapter> = mutableMapOf()

    @Synchronized
    fun getChapter(chapterId: String): Chapter {
        // The first request reads the chapter from assets, and later calls return that same
        // instance, so unlocked and completed changes made on it stay visible.
        return chapters.getOrPut(chapterId) { reloadChapter(chapterId) }
    }

    @Synchronized
    fun all(): Map<String, Chapter> {
        // The cache counts as loaded once it holds any chapter, even if only one was loaded
        // through getChapter.
        if (chapters.isNotEmpty()) return chapters

        reloadAll()
        return chapters
    }

    @Synchronized
    fun reloadAll() {
        var prevChapter: Chapter? = null
        for (chapterDir in readChapterDirs()) {
            val chapterName = chapterDir.name()
            val chapter = reloadChapter(chapterName)

            // A locked chapter is unlocked when the last level in the previous visible chapter's
            // list is completed; that chapter must have at least one level or the index is -1.
            if (!chapter.unlocked && prevChapter != null && prevChapter.levels[prevChapter.levels.size - 1].completed) {
                unlockChapter(chapter)
            }

            chapters[chapter.id] = chapter
            prevChapter = chapter
        }
    }

    private fun reloadChapter(chapterId: String): Chapter {
        val levelsParentDir = Gdx.files.internal("levels/$chapterId")
        // A missing asset folder gives an IllegalArgumentException rather than an empty chapter.
        if (levelsParentDir == null || !levelsParentDir.exists()) throw IllegalArgumentException("Wrong chapter: $chapterId")

        val levels = mutableListOf<ChapterLevel>()
        var prevLevel: ChapterLevel? = null
        for (modeDir in levelsParentDir.list()) {
            // Level folder names must parse as integers; sorting numerically puts "10" after "9",
            // not after "1".
            val levelDirs = modeDir.list().toList().sortedBy { it.name().toInt() }
            for (levelDir in levelDirs) {
                val modeName = modeDir.name()
                val levelName = levelDir.name()

                val level = LevelReader.read(chapterId, modeName, levelName, false)
                // prevLevel carries across mode folders, so completing the last level of one mode
                // unlocks the first level of the next mode.
                if (!level.unlocked && prevLevel?.completed == true) {
                    unlockLevel(level)
                }
                levels.add(level)
                prevLevel = level
            }
        }

        // A stored flag wins; otherwise the enum's default applies, and an unknown id counts as
        // locked.
        val unlocked = UNLOCKED_CHAPTER_PREF.getBoolean(chapterId, Chapters.byValue(chapterId)?.unlocked ?: false)
        if (unlocked) {
            // An unlocked chapter always has its first level and first inside-out level unlocked;
            // a chapter with no levels throws here.
            unlockLevel(levels[0])
            var insideoutLevel: ChapterLevel? = null
            for (level in levels) {
                if (level.gameMode == GameMode.INSIDE_OUT) {
                    insideoutLevel = level
                    break
                }
            }
            insideoutLevel?.let { if (!it.unlocked) unlockLevel(it) }
        }

        return Chapter(chapterId, unlocked, levels)
    }

    private fun readChapterDirs(): MutableList<FileHandle> {
        val dirs = mutableListOf<FileHandle>()
        for (chapter in Chapters.values()) {
            if (!chapter.visible) continue

            val chapterDir = Gdx.files.internal("levels/${chapter.value}")
            if (!chapterDir.exists()) continue

            if (chapterDir.isDirectory) {
                dirs.add(chapterDir)
            }
        }
        return dirs
    }

    fun complete(level: ChapterLevel): ChapterLevel? {
        // Statistics are logged only for the first completion, judged by the flag on the level
        // passed in.
        if (!level.completed) {
            StatisticAnalyzer.logLevelEvent(level)
        }

        val chapter: Chapter = getChapter(level.chapter.value)
        // The flag is set on the cached instance, which need not be the object passed in.
        val chapterLevel = chapter.get(level.id)
        chapterLevel.completed = true

        // For 30 levels the threshold is 30 / 3 = 10, so the next chapter unlocks while exactly 10
        // are completed; at 11 the result is -1 and nothing happens.
        if (levelsRemainToUnlockChapter(chapter) == 0) {
            // next() steps ONE to TWO, TWO to THREE and THREE to FOUR; FOUR has no successor.
            val nextChapter = next(level.chapter.value)
            if (nextChapter != null) {
                unlockChapter(nextChapter)
            }
        }

        // special rule - unlock insideout after 10th classic mode level completion
        if (level.gameMode == GameMode.CLASSIC && level.id.contains("_10")) {
            var insideoutLevel: ChapterLevel? = null
            for (lvl in chapter.levels) {
                if (lvl.gameMode == GameMode.INSIDE_OUT) {
                    insideoutLevel = lvl
                    break
                }
            }
            // Picks the first inside-out level in the chapter's list and unlocks it even if it is
            // already unlocked.
            insideoutLevel?.let { unlockLevel(it) }
        }

        val next = unlockNextLevel(level)
        AchievementManager.checkTutorialAchievements(level)
        AchievementManager.checkLevelAchievements(completedUnique())

        // The per-level flag makes the running total count each level id once, however often it is
        // completed.
        if (!COMPLETED_LEVELS_PREF.getBoolean(level.id, false)) {
            COMPLETED_LEVELS_PREF.putBoolean(level.id, true)
            COMPLETED_LEVELS_PREF.putInteger(LEVEL_COMPLETED_KEY, COMPLETED_LEVELS_PREF.getInteger(LEVEL_COMPLETED_KEY, 0) + 1)
            COMPLETED_LEVELS_PREF.flush()
            GameSaveManager.save(null)
        }

        return next
    }

    fun levelsRemainToUnlockChapter(chapter: Chapter): Int {
        // Integer division: 7 levels need 2 completions.
        val minCompletedLevels = chapter.levels.size / 3
        return minCompletedLevels - chapter.levels.filter { it.completed }.size
    }

    fun unlockNextLevel(level: ChapterLevel): ChapterLevel? {
        var nextLevel: ChapterLevel? = null
        val chapter: Chapter = getChapter(level.chapter.value)
        val nextChapterLevel = chapter.next(level)
        if (nextChapterLevel != null) {
            unlockLevel(nextChapterLevel)
            // Ids split on "_" into chapter, mode and number, or into chapter and number; "cone_5"
            // becomes "cone", "classic", "5".
            val levelNamePieces = nextChapterLevel.id.split("_")
            val chapterId = levelNamePieces[0]
            val modeId = if (levelNamePieces.size == 3) levelNamePieces[1] else GameMode.CLASSIC.name.lowercase(Locale.getDefault())
            val levelId = levelNamePieces[if (levelNamePieces.size == 3) 2 else 1]
            // Reaching an inside-out level means the classic run of the chapter is over, so the
            // classic-complete achievements are checked.
            if (nextChapterLevel.gameMode == GameMode.INSIDE_OUT) {
                AchievementManager.checkChapterClassicCompleteAchievements(chapter)
            }
            // The caller gets the level as LevelReader.read returns it, not the cached
            // nextChapterLevel.
            nextLevel = LevelReader.read(chapterId, modeId, levelId)
        } else {
            // With no following level, the chapter is treated as fully played.
            AchievementManager.checkChapterInsideoutCompleteAchievements(chapter)
        }

        return nextLevel
    }

    fun unlockChapter(nextChapter: Chapter) {
        StatisticAnalyzer.logEvent("${EventType.UNLOCK_CHAPTER.name}_${nextChapter.id}", nextChapter.id)

        // The flag is written and flushed before the in-memory chapter is changed and achievements
        // run.
        UNLOCKED_CHAPTER_PREF.putBoolean(nextChapter.id, true)
        UNLOCKED_CHAPTER_PREF.flush()
        nextChapter.unlock()

        AchievementManager.checkChapterUnlockedAchievements(nextChapter)

        // An empty chapter is still recorded as unlocked, but has no level to open.
        if (nextChapter.levels.isEmpty()) return

        var classicLevel: ChapterLevel? = null
        for (level in nextChapter.levels) {
            if (level.gameMode == GameMode.CLASSIC) {
                classicLevel = level
                break
            }
        }
        classicLevel?.let { unlockLevel(it) }

        var insideoutLevel : ChapterLevel ? = null
        for (level in nextChapter.levels) {
            if (level.gameMode == GameMode.INSIDE_OUT) {
                insideoutLevel = level
                break
            }
        }
        insideoutLevel?.let { unlockLevel(it) }
    }

    fun unlockLevel(next: ChapterLevel) {
        // Each call writes and flushes the store, one disk write per level.
        UNLOCKED_LEVELS_PREF.putBoolean(next.id, true)
        UNLOCKED_LEVELS_PREF.flush()
        next.unlocked = true
    }

    fun chapterIsUnlocked(chapter: Chapters): Boolean {
        // Uses the same default as reloadChapter but reads the store directly, without loading the
        // chapter.
        return UNLOCKED_CHAPTER_PREF.getBoolean(chapter.value, chapter.unlocked)
    }

    private fun next(chapterId: String): Chapter? {
        return if (chapterId == Chapters.ONE.value) {
            getChapter(Chapters.TWO.value)
        } else if (chapterId == Chapters.TWO.value) {
            getChapter(Chapters.THREE.value)
        } else if (chapterId == Chapters.THREE.value) {
            getChapter(Chapters.FOUR.value)
        } else {
            null
        }
    }

    fun completed(): Int {
        // Persisted total of distinct completed ids, unlike completedUnique, which counts flags in
        // the loaded chapters.
        return COMPLETED_LEVELS_PREF.getInteger(LEVEL_COMPLETED_KEY, 0)
    }

    fun tutorialIsCompleted(): Boolean {
        // The tutorial counts as done once at least seven levels are completed across all
        // chapters.
        return completedUnique() >= 7
    }

    fun completedUnique(): Int {
        val chapters = all()
        return chapters.values.sumOf { c -> c.levels.count { l -> l.completed } }
    }

    fun allLevelCompleted(): Boolean {
        val chapters = all()
        // Also true when no chapter is loaded, because all() on an empty map is true.
        return chapters.values.all { c -> c.levels.all { l -> l.completed } }
    }

    fun allLevelCompleted(chapterId: String): Boolean {
        val chapter: Chapter = getChapter(chapterId)
        return chapter.levels.all { l -> l.completed }
    }
}
