/*
 * Ties each leaderboard to its string id; the companion init indexes every constant so byGgsId can
 * reverse the lookup.
 */
package com.lanmerel.symmetry.achievement

enum class Leaderboard (private val ggsId: String) {
    INFINITY("CggIuuWhpjAQAhAT");

    fun ggsId(): String {
        return ggsId
    }

    companion object {
        private val LEADERBOARD_MAP: MutableMap<String, Leaderboard> = HashMap()

        /**
         * Returns null for an id that no constant declares.
         */
        fun byGgsId(ggsId: String): Leaderboard? {
            return LEADERBOARD_MAP[ggsId]
        }

        init {
            for (leaderboard in Leaderboard.values()) {
                LEADERBOARD_MAP[leaderboard.ggsId] = leaderboard
            }
        }
    }
}
