/*
 * Fixed, ordered list of chapters, each with an index, the name used for its asset folder and
 * preference key, a background name, a default unlock state and a visibility flag; hidden chapters
 * are not loaded by ChapterManager.reloadAll.
 */
package com.lanmerel.symmetry.stage.game.level

enum class Chapters(val index: Int, val value: String, val background: String, val unlocked: Boolean, val visible: Boolean) {
    ONE(0, "cone", "back_i", true, true),
    TWO(1, "ctwo", "back_ii", false, true),
    THREE(2, "cthree", "back_iii", false, true),
    FOUR(3, "cfour", "back_iv", false, true);

    companion object {
        private val BY_VALUE: MutableMap<String, Chapters> = HashMap()

        init {
            // Lookup from folder name to constant; an unknown name gives null.
            BY_VALUE[ONE.value] = ONE
            BY_VALUE[TWO.value] = TWO
            BY_VALUE[THREE.value] = THREE
            BY_VALUE[FOUR.value] = FOUR
        }

        @JvmStatic
        fun byValue(value: String): Chapters? {
            return BY_VALUE[value]
        }

        fun prev(chapter: Chapters): Chapters? {
            // The exhaustive when makes a newly added constant fail to compile until it is given a
            // predecessor.
            return when (chapter) {
                ONE -> null
                TWO -> ONE
                THREE -> TWO
                FOUR -> THREE
            }
        }
    }
}
