/*
 * Checks the pop-ups on the main menu after the tutorial. The daily shards widget comes first;
 * after it comes the rate widget, at most once a day and with a switch to turn it off, never again
 * once the player has rated. The menu helper reopens the main menu and waits for its chapter
 * widget, so each check sees a menu built afresh. A day passes by moving the stored timestamp in
 * the rated preferences back a day and a millisecond.
 */
package com.lanmerel.symmetry

import android.content.Intent
import com.badlogic.gdx.Gdx
import com.lanmerel.symmetry.stage.game.Prompts
import com.lanmerel.symmetry.stage.game.energy.ShardsManager
import com.lanmerel.symmetry.stage.game.level.ChapterManager
import com.lanmerel.symmetry.stage.game.level.LevelReader
import com.lanmerel.symmetry.stage.screen.ScreenEnum
import com.lanmerel.symmetry.stage.screen.ScreenManager
import com.lanmerel.symmetry.stage.screen.mainmenu.ChapterWidget
import com.lanmerel.symmetry.stage.screen.mainmenu.MainMenuScreen
import com.lanmerel.symmetry.stage.widget.DailyEventWidget
import com.lanmerel.symmetry.stage.widget.RateWidget
import com.lanmerel.symmetry.stage.widget.ShardStoreWidget
import com.lanmerel.symmetry.util.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DailyAndRateTest {
    private fun menu(vararg params: Any) {
        Harness.onGame { ScreenManager.showScreen(ScreenEnum.MAIN_MENU, *params) }
        // Waits for a ChapterWidget as well as the screen, so that widgets added while the menu is
        // built are in place to check.
        Harness.waitUntil { Harness.screen() is MainMenuScreen && Harness.actors().any { it is ChapterWidget } }
    }

    /**
     * A RateWidget may stay on the stage empty after it is dismissed, so only one with children
     * counts as shown.
     */
    private fun rateShown() = Harness.all<RateWidget> { it.hasChildren() }.isNotEmpty()

    /** The rate widget comes at most once a day: a day passes. */
    private fun nextDay() = Harness.onGame {
        // Going back DAY plus 1 ms puts the last showing strictly more than a day ago.
        Gdx.app.getPreferences("rated").putLong("timestamp", System.currentTimeMillis() - MainMenuScreen.DAY - 1).flush()
    }

    @Test
    fun dailyShardsAfterTheTutorialThenTheRateWidgetOnceADay() {
        val activity = Harness.boot()
        assertTrue(Harness.all<DailyEventWidget>().isEmpty())
        // Levels 1 to 7 end the tutorial, which the daily widget waits for.
        Harness.onGame { (1..7).forEach { ChapterManager.complete(LevelReader.read("cone", "classic", "$it")) } }

        menu(true)
        Harness.find<DailyEventWidget>()
        assertFalse("the daily widget comes instead of the rate widget", rateShown())
        Harness.click(Harness.button("SHARD STORE"))
        Harness.find<ShardStoreWidget>()
        assertEquals(25, Harness.onGame { ShardsManager.shards })

        menu(true)
        assertTrue(Harness.all<DailyEventWidget>().isEmpty())
        // With no daily widget this time, the rate widget appears.
        assertTrue(rateShown())
        Harness.click(Harness.button("NO"))
        assertFalse(rateShown())
        menu()
        // Within the same day, the rate widget does not come back.
        assertFalse("once a day", rateShown())

        nextDay()
        menu()
        // OFF clears the showRateWidget setting before NO dismisses the widget.
        Harness.click(Harness.label("OFF"))
        assertFalse(Harness.onGame { Settings.showRateWidget() })
        Harness.click(Harness.button("NO"))
        nextDay()
        menu()
        assertFalse("switched off", rateShown())

        Harness.onGame { Settings.showRateWidget(true) }
        nextDay()
        menu()
        Harness.click(Harness.button("RATE"))
        assertFalse(rateShown())
        // RATE brings the totals to 175 shards and 15 prompts.
        assertEquals(175, Harness.onGame { ShardsManager.shards })
        assertEquals(15, Harness.onGame { Prompts.prompts })
        // The view intent is started on the Android main thread, so the main looper is drained
        // before the started activity is read.
        Harness.idleMain()
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
        nextDay()
        menu()
        // Once the player has rated, the widget stays away even a day later.
        assertFalse("rated", rateShown())
    }
}
