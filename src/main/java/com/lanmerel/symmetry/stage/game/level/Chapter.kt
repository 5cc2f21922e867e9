package com.lanmerel.symmetry.stage.game.level

/**
 * A chapter's levels in reading order: classic levels by number, then inside-out levels by number.
 */
class Chapter(val id: String, unlocked: Boolean, val levels: List<ChapterLevel>) {
    var unlocked = unlocked
        private set

    fun unlock() {
        unlocked = true
    }

    fun get(levelId: String): ChapterLevel = levels.first { it.id == levelId }

    /**
     * The level after the given one, matched by id, or null at the chapter's end.
     */
    fun next(level: ChapterLevel): ChapterLevel? {
        val index = levels.indexOfFirst { it.id == level.id }
        return if (index < 0) null else levels.getOrNull(index + 1)
    }
}
