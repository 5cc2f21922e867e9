/*
 * Names the analytics events the game reports, where the constant's name serves as the event name
 * or its prefix.
 */
package com.lanmerel.symmetry.analytic

enum class EventType {
    TUTORIAL_COMPLETE,
    PURCHASE,
    PURCHASE_RESTORED,
    PURCHASE_ERROR,
    RESTORE_ERROR,
    REWARDED_SHOWN,
    ADS_SHOWN,
    NEW_GAME,
    /**
     * FirebaseAnalyzer prefixes this name to a level id to build a separate event name for each
     * logged level.
     */
    COMPLETE_LEVEL,
    GAME_RETRY,
    REVIEW,
    REVIEW_EXIT,
    REVIEW_REJECTED,
    ADS_ERROR,
    TO_SHOP,
    SKIP_LEVEL,
    GGS_ERROR,
    UNLOCK_ACHIEVEMENTS,
    SAVE_STATE,
    RESTORE_STATE,
    UNLOCK_CHAPTER,
    COMPLETE_CHAPTER,
    PROMPT_ADDED,
    REFILL,
    DAILY_EVENT,
    ADS_WARN_DISABLED,
    ADS_WARN_ENABLED,
    MUSIC_SELECTED,
    SHARD_ITEM_BUY,
    SHARD_ITEM_USE
}
