package com.lanmerel.symmetry.stage.game.energy

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Preferences
import com.lanmerel.symmetry.stage.game.level.ChapterManager
import java.util.Date

/**
 * Manages shards player can store. Shards will be rewarded for daily visits.
 * Uses [Preferences] for shared values between launches.
 */
object ShardsManager {
    private val SHARDS_PREF = Gdx.app.getPreferences("shards")

    private const val START_VALUE = 25
    /**
     * Bonus by day in the sequence: 1→25, 2→35, 3→55, 4→99, 5→125. A stored value above 5 is reset
     * to 1 and flushed as a side effect, giving 25.
     */
    val shardBonusValue: Int
        get() {
            var dayValue = SHARDS_PREF.getLong("day_seq_value", 1)
            if (dayValue > 5) {
                SHARDS_PREF.putLong("day_seq_value", 1)
                SHARDS_PREF.flush()
                dayValue = 1
            }
            var result = START_VALUE

            if (dayValue == 1L) {
                result = START_VALUE
            } else if (dayValue == 2L) {
                result = 35
            } else if (dayValue == 3L) {
                result = 55
            } else if (dayValue == 4L) {
                result = 99
            } else if (dayValue == 5L) {
                result = 125
            }

            return result
        }

    fun addShards(value: Int) {
        SHARDS_PREF.putInteger("shards", shards + value)
        SHARDS_PREF.flush()
    }

    /**
     * Add 5 shards for every uniquely completed chapter.
     */
    private fun syncShards() {
        val completed = ChapterManager.completedUnique()
        // For example, 3 uniquely completed chapters add 15 shards.
        val shardsToSync = completed * 5
        addShards(shardsToSync)
    }

    /**
     * Check dates and increase sequence of daily logins or reset it.
     *
     * @return After consume value for day sequence checker
     */
    fun updateDailyShardsBonus(): Int {
        val days = checkDateDiff(Date(), Date(timestamp))

        // The timestamp is refreshed on every call, so a second call on the same day sees days ==
        // 0.
        SHARDS_PREF.putLong("timestamp", System.currentTimeMillis())
        //consecutive login
        if (days == 1) {
            //increase multiplier
            SHARDS_PREF.putLong("day_seq_value",
                    SHARDS_PREF.getLong("day_seq_value", 1) + 1)
            //getting next bonus
            SHARDS_PREF.putInteger("shard_reward", shardBonusValue)
        } else if (days > 1) {
            //reset multiplier
            SHARDS_PREF.putLong("day_seq_value", 1)
            SHARDS_PREF.putInteger("shard_reward", START_VALUE)
        } else {
            // Hours since the last consume. After 4 hours the current bonus is offered again. A
            // never-consumed timestamp of -1 always qualifies.
            val hoursLater = (System.currentTimeMillis() - consumeTimestamp) / 1000 / 60 / 60
            if (hoursLater >= 4) {
                SHARDS_PREF.putInteger("shard_reward", shardBonusValue)
            }
        }

        SHARDS_PREF.flush()
        // Returns -1 if no reward is stored, or the stored one has been consumed.
        return SHARDS_PREF.getInteger("shard_reward", -1)
    }

    /**
     * (4 * 60 * 60) - seconds of 4 hours
     *
     * @return amount of seconds left for next reward for shards with consume.
     */
    val timeToBonus: Long
        get() = (4 * 60 * 60) - ((System.currentTimeMillis() - consumeTimestamp) / 1000)

    /**
     * Starts the 4-hour window measured by timeToBonus and updateDailyShardsBonus.
     */
    fun consumeEventShards(value: Int) {
        SHARDS_PREF.putLong("consume_timestamp", System.currentTimeMillis())
        SHARDS_PREF.putInteger("shards", shards + value)
        SHARDS_PREF.putInteger("shard_reward", -1)
        SHARDS_PREF.flush()
    }

    val shards: Int
        get() = SHARDS_PREF.getInteger("shards", 0)

    /**
     * -1 means the shards timer is ready
     *
     * @return timestamp for shards consumption logic or -1 if the timer is ready to use
     */
    private val consumeTimestamp: Long
        get() = SHARDS_PREF.getLong("consume_timestamp", -1)

    /**
     * -1 means the daily bonus has never been checked
     *
     * @return timestamp of the last daily bonus check
     */
    private val timestamp: Long
        get() = SHARDS_PREF.getLong("timestamp", -1)

    fun tutorialShown(value: Boolean) {
        SHARDS_PREF.putBoolean("shards_tutorial", value)
        SHARDS_PREF.flush()
    }

    fun tutorialShown(): Boolean {
        return SHARDS_PREF.getBoolean("shards_tutorial", false)
    }

    /**
     * Subtract shards from balance and run onSuccess if enough, run
     * onFailure else.
     *
     * @param onSuccess run after successful purchase or subtraction
     * @param onFailure run if purchase or subtraction failed
     * @param value     how much shards need to be used
     */
    fun useShards(onSuccess: Runnable, onFailure: Runnable, value: Int = 0) {
        // With the default value of 0 this always succeeds. onSuccess runs before the balance is
        // reduced, so it still sees the old balance.
        if (shards >= value) {
            onSuccess.run()
            addShards(-value)
        } else {
            onFailure.run()
        }
    }

    /**
     * Check difference between current and preferences date
     *
     * @param date1 current date
     * @param date2 date stored in preferences
     * @return 2 if more than 1 day, 1 if 1 day, 0 if today
     */
    private fun checkDateDiff(date1: Date, date2: Date): Int {
        // Compares day of month, month and year from the local-time Date getters. A month rollover
        // from the last day of a month to the 1st counts as consecutive, and so does 31 December
        // to 1 January. Any other difference, including an earlier date, gives 2.
        if (date1.date == date2.date && date1.month == date2.month && date1.year == date2.year) {
            return 0
        } else if (date1.date == date2.date + 1 && date1.month == date2.month && date1.year == date2.year) {
            return 1
        } else if (date1.month - date2.month == 1 && date1.year == date2.year
                && Date(date2.year, date2.month, date2.date + 1).date == 1 && date1.date == 1) {
            return 1
        } else if (date1.year - date2.year == 1 && date1.month == 0 && date2.date == 31
                && date1.date == 1) {
            // Date.month is zero-based, 0 is January
            return 1
        }
        return 2
    }

    /**
     * Get current day sequence value.
     * Default value of 1 means first day if there are no sequence checks.
     *
     * @return long
     */
    val shardDaySeq: Long
        get() = SHARDS_PREF.getLong("day_seq_value", 1L)
}
