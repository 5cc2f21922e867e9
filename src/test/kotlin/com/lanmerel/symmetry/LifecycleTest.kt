/*
 * Reads the game's private FCM push provider by reflection and checks that it was initialized with
 * the game as its listener. It then pauses and resumes the launcher activity through its
 * Robolectric controller. The provider's paused flag must follow both changes, and the
 * game-service session must be active again after the resume.
 */
package com.lanmerel.symmetry

import com.lanmerel.symmetry.achievement.AchievementManager
import de.golfgl.gdxpushmessages.FcmMessageProvider
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LifecycleTest {
    @Test
    fun pushProviderListensToTheGameAndFollowsTheActivity() {
        Harness.boot()
        val game = Harness.game as SymmetryGame
        val provider = SymmetryGame::class.java.getDeclaredField("pushMessageProvider").let {
            it.isAccessible = true
            it.get(game) as FcmMessageProvider
        }
        assertSame(game, provider.listener)
        assertTrue(provider.isInitialized)
        Harness.waitUntil { AchievementManager.ggsSessionActive() }

        // launcher is the activity controller kept by Harness.boot, so pause and resume run the
        // activity's lifecycle callbacks.
        Harness.launcher.pause()
        // The service stand-in closes its session on libGDX's timer, which stops while the app is
        // paused; the session is checked again after the resume.
        Harness.waitUntil { provider.paused }

        Harness.launcher.resume()
        Harness.waitUntil { !provider.paused }
        Harness.waitUntil { AchievementManager.ggsSessionActive() }
        assertFalse(provider.paused)
    }
}
