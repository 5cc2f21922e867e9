/*
 * Backs up and restores the player's progress through a game-services cloud save slot named
 * "gameStateContent". Saving reads eight Preferences stores in a fixed order into a JSON array of
 * maps and uploads the bytes from a background thread. Restoring downloads the same slot and
 * writes array entry i back into the store saved at position i. It then flushes each store and has
 * the chapter, achievement and enchantment managers reload. init must run before either call, and
 * both paths report to an optional widget through complete and log analytics events.
 */
package com.lanmerel.symmetry.save

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.utils.Json
import com.badlogic.gdx.utils.JsonReader
import com.lanmerel.symmetry.achievement.AchievementManager
import com.lanmerel.symmetry.analytic.EventType
import com.lanmerel.symmetry.stage.game.energy.EnchantmentManager
import com.lanmerel.symmetry.stage.game.level.ChapterManager
import com.lanmerel.symmetry.stage.widget.RestoreWidget
import com.lanmerel.symmetry.stage.widget.SaveWidget
import com.lanmerel.symmetry.util.StatisticAnalyzer
import de.golfgl.gdxgamesvcs.IGameServiceClient
import de.golfgl.gdxgamesvcs.gamestate.ILoadGameStateResponseListener
import de.golfgl.gdxgamesvcs.gamestate.ISaveGameStateResponseListener
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object GameSaveManager {
    /**
     * Set once by init; reading it in save or restore before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var gsClient: IGameServiceClient
    /**
     * A single worker thread, so submitted saves run one after another in submission order and
     * never overlap; restore does not use this pool.
     */
    val pool: ExecutorService = Executors.newSingleThreadExecutor()

    fun init(gsClient: IGameServiceClient) {
        this.gsClient = gsClient
    }

    /**
     * Returns at once, with the upload running on pool. When the client lacks GameStateStorage,
     * the widget is completed with true as if saved, so the caller can carry on.
     */
    fun save(saveWidget: SaveWidget?) {
        if (!gsClient.isFeatureSupported(IGameServiceClient.GameServiceFeature.GameStateStorage)) {
            saveWidget?.complete(true)
            return
        }
        pool.submit {
            // The session is checked when the task runs, not when it is submitted; with no active
            // session the task does nothing.
            if (gsClient.isSessionActive) {
                // Serialized inside the task, so it captures preferences as they are when the
                // worker reaches it, not as they were when save was called.
                val data: ByteArray = getGameData()
                // The third argument is the progress value stored with the slot, here
                // ChapterManager.completedUnique() widened to Long.
                gsClient.saveGameState("gameStateContent", data, ChapterManager.completedUnique().toLong(), object :
                    ISaveGameStateResponseListener {
                    override fun onGameStateSaved(success: Boolean, errorMessage: String?) {
                        if (success) {
                            saveWidget?.complete(true)
                            StatisticAnalyzer.logEvent(EventType.SAVE_STATE.name, EventType.SAVE_STATE.name)
                        } else {
                            // Keeps the analytics label short. A null message becomes
                            // ERROR_CODE_NULL, a 45-character message is cut to its first 30
                            // characters (indices 0 to 29), and a message of 30 characters or
                            // fewer is logged unchanged.
                            val err = when {
                                errorMessage == null -> {
                                    "ERROR_CODE_NULL"
                                }
                                errorMessage.length > 30 -> {
                                    errorMessage.substring(0, 30)
                                }
                                else -> {
                                    errorMessage
                                }
                            }
                            StatisticAnalyzer.logEvent(EventType.GGS_ERROR.name, err)
                        }
                    }
                })
            }
        }
    }

    /**
     * Position in this list is the contract with restore: entry 0 is chapter, 1 is
     * completed_levels and so on through 7, rated, and restore reads savedData[0] to savedData[7]
     * by those indices. Adding or reordering stores must therefore change both methods. toJson
     * writes an array of objects, and toByteArray encodes it as UTF-8, the charset String(data)
     * decodes with in restore.
     */
    internal fun getGameData(): ByteArray {
        val data = mutableListOf<Map<*, *>>()
        data.add(Gdx.app.getPreferences("chapter").get())
        data.add(Gdx.app.getPreferences("completed_levels").get())
        data.add(Gdx.app.getPreferences("unlocked_levels").get())
        data.add(Gdx.app.getPreferences("achievements").get())
        data.add(Gdx.app.getPreferences("purchases").get())
        data.add(Gdx.app.getPreferences("shards").get())
        data.add(Gdx.app.getPreferences("enchantments").get())
        data.add(Gdx.app.getPreferences("rated").get())
        return Json().toJson(data.toTypedArray()).toByteArray()
    }

    /**
     * Unlike save, the load request is issued on the calling thread rather than on pool. Without
     * FetchGameStates support the widget gets false; with no active session the method returns
     * without contacting the service.
     */
    fun restore(restoreWidget: RestoreWidget?) {
        if (!gsClient.isFeatureSupported(IGameServiceClient.GameServiceFeature.FetchGameStates)) {
            restoreWidget?.complete(false)
            return
        }
        if (gsClient.isSessionActive) {
            gsClient.loadGameState("gameStateContent", object : ILoadGameStateResponseListener {
                override fun gsGameStateLoaded(data: ByteArray?) {
                    // A null payload leaves every local preference untouched.
                    if (data == null) {
                        restoreWidget?.complete(false)
                        return
                    }
                    val json = JsonReader()
                    // savedData[i] is null when the array has fewer than i+1 entries, so a shorter
                    // save skips the missing stores instead of failing.
                    val savedData = json.parse(String(data))
                    val chapters = savedData[0]
                    if (chapters != null) {
                        // Values come back as generic objects; each is turned to text and parsed.
                        // String.toBoolean is true only for "true" in any letter case, so "TRUE"
                        // gives true while "1" or "yes" gives false. Keys found only in the save
                        // are added, and local keys absent from the save keep their values, since
                        // nothing is removed.
                        val chapterMap = Json().readValue(Map::class.java, chapters)
                        val prefs = Gdx.app.getPreferences("chapter")
                        chapterMap.keys.forEach {
                            prefs.putBoolean(it.toString(), chapterMap[it].toString().toBoolean())
                        }
                        // flush writes the puts to persistent storage; until then they live only
                        // in the in-memory store.
                        prefs.flush()
                    }
                    val levelStatuses = savedData[1]
                    if (levelStatuses != null) {
                        val levelStatusesMap = Json().readValue(Map::class.java, levelStatuses)
                        val prefs = Gdx.app.getPreferences("completed_levels")
                        // map is used only for its side effect; the list it builds is discarded.
                        levelStatusesMap.keys.map {
                            // level_completed is the one integer key in this store, and every
                            // other key is a per-level boolean. Its text must parse as an Int, or
                            // toInt throws NumberFormatException.
                            if (it.toString() == "level_completed") {
                                prefs.putInteger(it.toString(), levelStatusesMap[it].toString().toInt())
                            } else {
                                prefs.putBoolean(it.toString(), levelStatusesMap[it].toString().toBoolean())
                            }
                        }
                        prefs.flush()
                    }
                    val levelUnlockedStatuses = savedData[2]
                    if (levelUnlockedStatuses != null) {
                        val levelUnlockedStatusesMap = Json().readValue(Map::class.java, levelUnlockedStatuses)
                        val prefs = Gdx.app.getPreferences("unlocked_levels")
                        levelUnlockedStatusesMap.keys.forEach {
                            prefs.putBoolean(it.toString(), levelUnlockedStatusesMap[it].toString().toBoolean())
                        }
                        prefs.flush()
                    }
                    // Runs after the chapter, completed-level and unlocked-level stores are
                    // flushed, so ChapterManager rereads the restored values; it is called even
                    // when all three entries were absent.
                    ChapterManager.reloadAll()

                    val achievements = savedData[3]
                    if (achievements != null) {
                        val map = Json().readValue(Map::class.java, achievements)
                        val prefs = Gdx.app.getPreferences("achievements")
                        map.keys.forEach {
                            prefs.putBoolean(it.toString(), map[it].toString().toBoolean())
                        }
                        prefs.flush()
                    }

                    val purchases = savedData[4]
                    if (purchases != null) {
                        val purchasesMap = Json().readValue(Map::class.java, purchases)
                        val prefs = Gdx.app.getPreferences("purchases")
                        purchasesMap.keys.forEach {
                            prefs.putBoolean(it.toString(), purchasesMap[it].toString().toBoolean())
                        }
                        prefs.flush()
                    }

                    val shards = savedData[5]
                    if (shards != null) {
                        val shardsMap = Json().readValue(Map::class.java, shards)
                        val prefs = Gdx.app.getPreferences("shards")
                        // Here only named keys are copied. When a key is missing from the save,
                        // the current local value is written back (0 if unset), so it stays as it
                        // was.
                        prefs.putInteger("shards", (shardsMap["shards"]).let {
                            if (it != null) {
                                shardsMap["shards"].toString().toInt()
                            } else {
                                prefs.getInteger("shards", 0)
                            }
                        })
                        prefs.putBoolean("shards_tutorial", (shardsMap["shards_tutorial"]).let {
                            if (it != null) {
                                shardsMap["shards_tutorial"].toString().toBoolean()
                            } else {
                                prefs.getBoolean("shards_tutorial", false)
                            }
                        })
                        prefs.flush()
                    }

                    val enchantments = savedData[6]
                    if (enchantments != null) {
                        val enchantmentsMap = Json().readValue(Map::class.java, enchantments)
                        // Each named enchantment key follows the same keep-local rule. When
                        // neither side has a value the default is false, except color_scheme_1,
                        // which defaults to true. Keys not listed here are not restored even if
                        // the save contains them.
                        val prefs = Gdx.app.getPreferences("enchantments")
                        prefs.putBoolean("volumed", (enchantmentsMap["volumed"]).let {
                            if (it != null) {
                                enchantmentsMap["volumed"].toString().toBoolean()
                            } else {
                                prefs.getBoolean("volumed", false)
                            }
                        })
                        prefs.putBoolean("rune", (enchantmentsMap["rune"]).let {
                            if (it != null) {
                                enchantmentsMap["rune"].toString().toBoolean()
                            } else {
                                prefs.getBoolean("rune", false)
                            }
                        })
                        prefs.putBoolean("volumed_rune", (enchantmentsMap["volumed_rune"]).let {
                            if (it != null) {
                                enchantmentsMap["volumed_rune"].toString().toBoolean()
                            } else {
                                prefs.getBoolean("volumed_rune", false)
                            }
                        })
                        prefs.putBoolean("theme2", (enchantmentsMap["theme2"]).let {
                            if (it != null) {
                                enchantmentsMap["theme2"].toString().toBoolean()
                            } else {
                                prefs.getBoolean("theme2", false)
                            }
                        })
                        prefs.putBoolean("theme3", (enchantmentsMap["theme3"]).let {
                            if (it != null) {
                                enchantmentsMap["theme3"].toString().toBoolean()
                            } else {
                                prefs.getBoolean("theme3", false)
                            }
                        })
                        prefs.putBoolean("theme4", (enchantmentsMap["theme4"]).let {
                            if (it != null) {
                                enchantmentsMap["theme4"].toString().toBoolean()
                            } else {
                                prefs.getBoolean("theme4", false)
                            }
                        })
                        prefs.putBoolean("theme5", (enchantmentsMap["theme5"]).let {
                            if (it != null) {
                                enchantmentsMap["theme5"].toString().toBoolean()
                            } else {
                                prefs.getBoolean("theme5", false)
                            }
                        })
                        prefs.putBoolean("color_scheme_1", (enchantmentsMap["color_scheme_1"]).let {
                            if (it != null) {
                                enchantmentsMap["color_scheme_1"].toString().toBoolean()
                            } else {
                                prefs.getBoolean("color_scheme_1", true)
                            }
                        })
                        prefs.putBoolean("color_scheme_2", (enchantmentsMap["color_scheme_2"]).let {
                            if (it != null) {
                                enchantmentsMap["color_scheme_2"].toString().toBoolean()
                            } else {
                                prefs.getBoolean("color_scheme_2", false)
                            }
                        })
                        prefs.putBoolean("color_scheme_3", (enchantmentsMap["color_scheme_3"]).let {
                            if (it != null) {
                                enchantmentsMap["color_scheme_3"].toString().toBoolean()
                            } else {
                                prefs.getBoolean("color_scheme_3", false)
                            }
                        })
                        prefs.putBoolean("color_scheme_4", (enchantmentsMap["color_scheme_4"]).let {
                            if (it != null) {
                                enchantmentsMap["color_scheme_4"].toString().toBoolean()
                            } else {
                                prefs.getBoolean("color_scheme_4", false)
                            }
                        })
                        prefs.flush()
                    }

                    val rating = savedData[7]
                    if (rating != null) {
                        val ratingMap = Json().readValue(Map::class.java, rating)
                        val prefs = Gdx.app.getPreferences("rated")
                        // rated follows the keep-local rule with a default of false.
                        prefs.putBoolean("rated", (ratingMap["rated"]).let {
                            if (it != null) {
                                ratingMap["rated"].toString().toBoolean()
                            } else {
                                prefs.getBoolean("rated", false)
                            }
                        })
                        prefs.flush()
                    }

                    // Runs after every store has been flushed, so the managers read restored
                    // values. The event is logged and the widget completed with true even when
                    // some array entries were null and skipped.
                    AchievementManager.sync()

                    EnchantmentManager.reload()

                    StatisticAnalyzer.logEvent(EventType.RESTORE_STATE.name, EventType.RESTORE_STATE.name)

                    restoreWidget?.complete(true)
                }
            })
        }
    }
}
