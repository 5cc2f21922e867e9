/*
 * Lists achievements, each tied to one id string for the "GPGS" game service, and maps between
 * them in both directions. id() gives an achievement's service id, and byGgsId() finds the
 * achievement behind a service id. Any other service, including null, gets an empty id or null.
 */
package com.lanmerel.symmetry.achievement

enum class Achievement(private val ggsId: String) {

    achievementFirstTry("CgkIga2hn_AeEAIQAg"),
    achievementYouAreReady("CgkIga2hn_AeEAIQAw"),
    achievementZenMode("CgkIga2hn_AeEAIQEA"),

    achievementUnlockChapterII("CgkIga2hn_AeEAIQBA"),
    achievementCompleteClassicChapterI("CgkIga2hn_AeEAIQBQ"),
    achievementCompleteInsideOutChapterI("CgkIga2hn_AeEAIQEQ"),
    achievementUnlockChapterIII("CgkIga2hn_AeEAIQBg"),
    achievementCompleteClassicChapterII("CgkIga2hn_AeEAIQBw"),
    achievementCompleteInsideOutChapterII("CgkIga2hn_AeEAIQEg"),
    achievementUnlockChapterIV("CgkIga2hn_AeEAIQCA"),
    achievementCompleteClassicChapterIII("CgkIga2hn_AeEAIQCQ"),
    achievementCompleteInsideOutChapterIII("CgkIga2hn_AeEAIQEw"),
    achievementCompleteClassicChapterIV("CgkIga2hn_AeEAIQCg"),
    achievementCompleteInsideOutChapterIV("CgkIga2hn_AeEAIQFA"),

    achievementSymmetryBeginner("CgkIga2hn_AeEAIQCw"),
    achievementSymmetryDisciple("CgkIga2hn_AeEAIQDA"),
    achievementSymmetryConnoisseur("CgkIga2hn_AeEAIQDQ"),
    achievementSymmetryMaster("CgkIga2hn_AeEAIQDg"),
    achievementSymmetryGenius("CgkIga2hn_AeEAIQDw");

    fun id(gameServiceId: String?): String = when (gameServiceId) {
        "GPGS" -> ggsId
        else -> ""
    }

    companion object {
        /**
         * Filled once in the companion init from every enum value, keyed by ggsId. A duplicated id
         * would keep only the later constant.
         */
        private val ACHIEVEMENT_GGS_MAP: MutableMap<String, Achievement> = HashMap()

        init {
            for (achievement in values()) {
                ACHIEVEMENT_GGS_MAP[achievement.ggsId] = achievement
            }
        }

        /**
         * With "GPGS", an unknown or null ggsId also gives null because the map has no such key.
         */
        @JvmStatic
        fun byGgsId(ggsId: String?, gameServiceId: String?): Achievement? = when (gameServiceId) {
            "GPGS" -> ACHIEVEMENT_GGS_MAP[ggsId]
            else -> null
        }
    }

}
