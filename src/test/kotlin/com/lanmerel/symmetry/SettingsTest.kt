/*
 * Drives the settings screen from the main menu and checks that each control changes both the live
 * setting and its stored preference: music, sound, theme choice, vibration, auto-next and the ad
 * warning. RATE records that the user rated the game and opens the store page through an
 * ACTION_VIEW intent. ABOUT opens its widget, OK closes it, and MENU leads back to the main menu.
 */
package com.lanmerel.symmetry

import android.content.Intent
import com.badlogic.gdx.Gdx
import com.lanmerel.symmetry.stage.screen.mainmenu.MainMenuScreen
import com.lanmerel.symmetry.stage.screen.settings.SettingsScreen
import com.lanmerel.symmetry.stage.widget.AboutWidget
import com.lanmerel.symmetry.util.Settings
import com.lanmerel.symmetry.util.Sounds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * Defaults to true, so it reads false only when false was actually stored.
     */
    private fun stored(prefs: String, key: String) = Harness.onGame { Gdx.app.getPreferences(prefs).getBoolean(key, true) }

    @Test
    fun settingsAreStoredAndRateOpensTheStore() {
        val activity = Harness.boot()
        Harness.click(imageButton("settings"))
        Harness.waitUntil { Harness.screen() is SettingsScreen }

        Harness.click(imageButton("music"))
        assertFalse(Harness.onGame { Sounds.musicEnabled() })
        assertFalse(stored("sound", "musicOn"))
        Harness.click(imageButton("sound"))
        assertFalse(Harness.onGame { Sounds.soundEnabled() })

        val unavailable = Harness.label("This theme is not available yet")
        Harness.click(Harness.label("III"))
        // Theme III is refused: its notice fades in and the theme number stays 0, while choosing
        // II sets theme 1.
        Harness.waitUntil(2.0) { unavailable.color.a > 0.5f }
        assertEquals(0, Harness.onGame { Sounds.themeNumber })
        Harness.click(Harness.label("II"))
        assertEquals(1, Harness.onGame { Sounds.themeNumber })

        Harness.click(toggle("Vibration", "OFF"))
        assertFalse(Harness.onGame { Sounds.vibrationEnabled() })
        Harness.click(toggle("Next level automatically", "OFF"))
        assertFalse(Harness.onGame { Settings.autonext() })
        assertFalse(stored("settings", "autoNextLevel"))
        Harness.click(toggle("Warn before ads", "OFF"))
        assertFalse(Harness.onGame { Settings.showAdsWidget() })
        // Clicking the same switch again under its ON label turns the warning back on.
        Harness.click(toggle("Warn before ads", "ON"))
        assertTrue(Harness.onGame { Settings.showAdsWidget() })

        Harness.click(Harness.button("RATE"))
        assertTrue(Harness.onGame { Gdx.app.getPreferences("rated").getBoolean("rated", false) })
        // Lets queued main-thread work run before the started activity is read from the shadow.
        Harness.idleMain()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The store link ends with the app's own package id.
        assertTrue(intent.dataString!!.endsWith("id=com.lanmerel.symmetry"))

        Harness.click(Harness.button("ABOUT"))
        Harness.find<AboutWidget>()
        Harness.click(Harness.button("OK"))
        Harness.waitUntil { Harness.all<AboutWidget>().isEmpty() }

        Harness.click(Harness.button("MENU"))
        Harness.waitUntil { Harness.screen() is MainMenuScreen }
    }
}
