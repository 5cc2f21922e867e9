/*
 * Runs one booted game through the game-service flow: logging in and out with the services button,
 * unlocking achievements both locally and on the service, then saving all preference groups and
 * restoring them after they are cleared. The private helpers read game state on the game thread
 * through Harness.onGame. The service client is taken by reflection, and its achievement list
 * comes back through a callback into a queue. throughTheService opens one button of the unfolded
 * services row, confirms, and waits for DONE and a bare main menu. The test's steps depend on each
 * other in order: the save follows the purchases, and the restore checks follow the clearing.
 */
package com.lanmerel.symmetry

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.pay.Transaction
import com.badlogic.gdx.utils.Json
import com.lanmerel.symmetry.achievement.Achievement
import com.lanmerel.symmetry.achievement.AchievementManager
import com.lanmerel.symmetry.purchase.GooglePlayPurchaseObserver
import com.lanmerel.symmetry.purchase.Purchaser
import com.lanmerel.symmetry.save.GameSaveManager
import com.lanmerel.symmetry.stage.game.energy.EnchantmentManager
import com.lanmerel.symmetry.stage.game.energy.ShardsManager
import com.lanmerel.symmetry.stage.game.level.ChapterManager
import com.lanmerel.symmetry.stage.game.level.LevelReader
import com.lanmerel.symmetry.stage.screen.mainmenu.ChapterWidget
import com.lanmerel.symmetry.stage.screen.mainmenu.MainMenuScreen
import com.lanmerel.symmetry.stage.widget.RestoreWidget
import com.lanmerel.symmetry.stage.widget.SaveWidget
import de.golfgl.gdxgamesvcs.GpgsClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class GameServicesTest {
    /**
     * Preference files emptied to imitate a new device before the restore; the saved game is
     * expected to refill them.
     */
    private val groups = listOf("chapter", "completed_levels", "unlocked_levels", "achievements", "purchases", "shards", "enchantments", "rated")

    /**
     * Reflection reaches the private gsClient of the AchievementManager object, so the test can
     * unlock achievements and write save states on the service directly, outside the game's own
     * calls.
     */
    private fun client() = AchievementManager::class.java.getDeclaredField("gsClient").let {
        it.isAccessible = true
        it.get(AchievementManager) as GpgsClient
    }

    private fun active() = Harness.onGame { AchievementManager.ggsSessionActive() }

    /**
     * Reads the local record, keyed by the enum name; a key never written counts as not unlocked.
     */
    private fun achieved(achievement: Achievement) =
        Harness.onGame { Gdx.app.getPreferences("achievements").getBoolean(achievement.name, false) }

    private fun unlockedOnService(client: GpgsClient): List<String> {
        val unlocked = java.util.concurrent.LinkedBlockingQueue<List<String>>()
        // fetchAchievements answers through a callback that may run later, so the ids of the
        // unlocked entries are handed back to the test thread through the queue.
        Harness.onGame { client.fetchAchievements { response -> unlocked.put(response.filter { it.isUnlocked }.map { it.achievementId }) } }
        // Each pass lets 0.05 s of frames and main-looper work run, so the callback can fire on
        // either thread; this loop has no time limit of its own.
        while (unlocked.isEmpty()) Harness.pass(0.05)
        return unlocked.take()
    }

    private fun backToMenu() =
        Harness.waitUntil(10.0) {
            Harness.screen() is MainMenuScreen && Harness.actors().any { it is ChapterWidget } &&
                Harness.actors().none { it is SaveWidget || it is RestoreWidget }
        }

    /** Unfolds the game-service buttons, opens one and confirms: the widget reports DONE and closes. */
    private fun throughTheService(region: String, confirm: String) {
        Harness.click(imageButton("ggServices"))
        // The unfolded buttons fade in, and the region button is clicked only once its alpha
        // reaches 1.
        Harness.waitUntil { imageButton(region).color.a == 1f }
        Harness.click(imageButton(region))
        Harness.click(Harness.button(confirm))
        Harness.waitUntil { Harness.hasLabel("DONE") }
        backToMenu()
    }

    @Test
    fun loginAchievementsAndSaveRestoreThroughTheService() {
        Harness.boot()
        // Boot starts a login; the session must be active before the client is used.
        Harness.waitUntil { active() }
        val client = client()

        Harness.click(imageButton("ggServices"))
        // With the session active, the first click unfolds the row; the logout button showing and
        // the save button at full alpha mark the end of the unfolding.
        Harness.waitUntil { Harness.shown(imageButton("gg_services_off")) && imageButton("ggs_save").color.a == 1f }
        Harness.click(imageButton("ggs_achiev"))
        // Nothing saved yet: a restore fails.
        Harness.click(imageButton("ggs_restore"))
        // Nothing has been saved on the service yet, so the restore widget reports FAILED, and NO
        // dismisses it.
        Harness.click(Harness.button("RESTORE GAME"))
        Harness.waitUntil { Harness.hasLabel("FAILED") }
        Harness.click(Harness.button("NO"))
        // The logout button ends the session, and ggServices, clicked while the session is
        // inactive, logs in again.
        Harness.click(imageButton("gg_services_off"))
        Harness.waitUntil { !active() }
        Harness.click(imageButton("ggServices"))
        Harness.waitUntil { active() }

        // Achievements unlock as levels are completed, and reach the service.
        Harness.onGame { ChapterManager.complete(LevelReader.read("cone", "classic", "1")) }
        // Completing cone classic level 1 records the first-try achievement locally at once.
        assertTrue(achieved(Achievement.achievementFirstTry))
        // Half a second lets the unlock reach the service before its list is fetched.
        Harness.pass(0.5)
        assertTrue(unlockedOnService(client).contains(Achievement.achievementFirstTry.id("GPGS")))
        // Sync takes in what the service holds.
        Harness.onGame {
            // The unlock is made on the service only, and sync must bring it into the local
            // preferences.
            client.unlockAchievement(Achievement.achievementZenMode.id("GPGS"))
            AchievementManager.sync()
        }
        Harness.waitUntil { achieved(Achievement.achievementZenMode) }

        Harness.onGame {
            // A "premium" transaction makes the player VIP, and tile skin 2 gets opened; both are
            // checked after the restore, as is the rated flag.
            GooglePlayPurchaseObserver().handlePurchase(Transaction().apply { identifier = "premium"; purchaseTime = Date() })
            EnchantmentManager.buyTileSkin(2)
            Gdx.app.getPreferences("rated").putBoolean("rated", true).flush()
        }
        // The shard count is captured before saving, so the restored value can be compared with
        // it.
        val shards = Harness.onGame { ShardsManager.shards }
        throughTheService("ggs_save", "SAVE GAME")

        // A new device: every saved group is empty until the restore brings it back.
        Harness.onGame {
            // Each group is cleared and then flushed. The managers are reloaded so their in-memory
            // state follows the empty preferences, which the two asserts confirm.
            groups.forEach { Gdx.app.getPreferences(it).clear(); Gdx.app.getPreferences(it).flush() }
            ChapterManager.reloadAll()
            EnchantmentManager.reload()
            assertFalse(Purchaser.vipUser())
            assertFalse(ChapterManager.getChapter("cone").get("cone_1").completed)
        }
        throughTheService("ggs_restore", "RESTORE GAME")
        Harness.onGame {
            assertTrue(ChapterManager.getChapter("cone").get("cone_1").completed)
            assertTrue(ChapterManager.getChapter("cone").get("cone_2").unlocked)
            // The restore must also bring back the unlock of chapter four.
            assertTrue(ChapterManager.chapterIsUnlocked(com.lanmerel.symmetry.stage.game.level.Chapters.FOUR))
            assertTrue(Purchaser.vipUser())
            assertEquals(shards, ShardsManager.shards)
            assertTrue(EnchantmentManager.tileSkins[2]!!.opened)
            assertTrue(Gdx.app.getPreferences("rated").getBoolean("rated", false))
            assertTrue(Gdx.app.getPreferences("achievements").getBoolean(Achievement.achievementFirstTry.name, false))
            // Only cone_1 was completed, so the count of 1 shows the restore added no duplicate
            // completions.
            assertEquals(1, ChapterManager.completed())
        }

        // A save that lacks sections leaves those groups as they are.
        Harness.onGame {
            val chapters = Gdx.app.getPreferences("chapter")
            // Writes a save whose JSON array holds only the chapter preferences map, then changes
            // cfour and shards locally after the save was taken.
            client.saveGameState("gameStateContent", Json().toJson(arrayOf(chapters.get())).toByteArray(), 0, null)
            chapters.putBoolean("cfour", false).flush()
            Gdx.app.getPreferences("shards").putInteger("shards", 42).flush()
        }
        // Half a second lets the written save reach the service before the restore reads it.
        Harness.pass(0.5)
        Harness.onGame { GameSaveManager.restore(null) }
        // The chapter group is restored, so cfour returns to its saved value.
        Harness.waitUntil { Gdx.app.getPreferences("chapter").getBoolean("cfour", false) }
        // The save has no shards section, so the local 42 stays.
        assertEquals(42, Harness.onGame { ShardsManager.shards })
    }
}
