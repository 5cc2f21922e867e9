/*
 * Browses the main menu's chapters with the arrows beside the chapter widget, checking the chapter
 * shown and its background. A locked chapter two offers no PLAY, only a preview that opens a zen
 * level; solving that level returns to the menu on the same chapter. The test also checks that the
 * sound button turns music and sound off and on together.
 */
package com.lanmerel.symmetry

import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.lanmerel.symmetry.stage.asset.Assets
import com.lanmerel.symmetry.stage.game.level.Chapters
import com.lanmerel.symmetry.stage.game.level.ZenLevel
import com.lanmerel.symmetry.stage.screen.game.GameScreen
import com.lanmerel.symmetry.stage.screen.mainmenu.ChapterWidget
import com.lanmerel.symmetry.stage.screen.mainmenu.MainMenuScreen
import com.lanmerel.symmetry.util.Sounds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainMenuTest {
    private fun shownChapter() = Harness.find<ChapterWidget>().chapter

    /**
     * The comparison with Assets.findRegion is by reference; an Image without a
     * TextureRegionDrawable never matches.
     */
    private fun background(region: String) = Harness.all<Image> {
        (it.drawable as? TextureRegionDrawable)?.region == Assets.findRegion(region)
    }.isNotEmpty()

    @Test
    fun arrowsBrowseChaptersAndALockedOneOffersItsPreview() {
        Harness.boot()
        assertEquals(Chapters.ONE, shownChapter())
        assertTrue(background("back_i"))

        // The arrows share a table with the chapter widget: the last child moves forward, and the
        // first child moves back.
        val arrows = Harness.onGame { Harness.find<ChapterWidget>().parent as Table }
        Harness.click(Harness.onGame { arrows.children.last() })
        assertEquals(Chapters.TWO, shownChapter())
        Harness.waitUntil { background("back_ii") }
        // Chapter one has 15 levels: a third of them, 5, unlock chapter two.
        assertTrue(Harness.hasLabel("Complete 5 more levels of the previous chapter to unlock"))
        // A locked chapter shows no table holding a PLAY label.
        assertTrue(Harness.all<Table> { it.children.any { c -> c is com.badlogic.gdx.scenes.scene2d.ui.Label && c.text.toString() == "PLAY" } }.isEmpty())

        Harness.waitUntil { Harness.hasLabel("PREVIEW") }
        Harness.click(Harness.label("PREVIEW"))
        Harness.waitUntil { Harness.screen() is GameScreen }
        // Preview opens a ZenLevel flagged as a preview of the chapter it was opened from.
        val preview = Play.level() as ZenLevel
        assertTrue(preview.preview)
        assertEquals(Chapters.TWO, preview.chapter)

        // Solving the preview leads back to the main menu, still on chapter two.
        Play.solve()
        Harness.waitUntil(10.0) { Harness.screen() is MainMenuScreen && Harness.actors().any { it is ChapterWidget } }
        assertEquals(Chapters.TWO, shownChapter())

        Harness.click(Harness.onGame { (Harness.find<ChapterWidget>().parent as Table).children.first() })
        assertEquals(Chapters.ONE, shownChapter())
        // The menu was built twice, on the same shared preview board: one click opens the chapter once.
        assertEquals(1, Harness.onGame { ChapterWidget.one.listeners.size })

        // When off, the button is drawn at alpha 0.5, and one click switches music and sound
        // together.
        val sound = imageButton("sound_control")
        Harness.click(sound)
        assertFalse(Harness.onGame { Sounds.musicEnabled() || Sounds.soundEnabled() })
        assertEquals(0.5f, sound.color.a)
        Harness.click(sound)
        assertTrue(Harness.onGame { Sounds.musicEnabled() && Sounds.soundEnabled() })
    }
}
