/*
 * Drives the prompt button through a whole prompt budget in a booted game. Each paid prompt lowers
 * both the count in Prompts and the number on the button's label, and the board's prompt names a
 * tile and what is wrong with it. Once the budget is spent, the label reads AD and a click refills
 * the budget through the ad. Levels with autoPrompts show their prompts without charging.
 */
package com.lanmerel.symmetry

import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.lanmerel.symmetry.stage.game.Prompt
import com.lanmerel.symmetry.stage.game.Prompts
import com.lanmerel.symmetry.stage.screen.game.PromptButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PromptTest {
    private fun button() = Harness.find<PromptButton>()
    /**
     * Reads the count as the button shows it; single() fails unless the button holds exactly one
     * Label.
     */
    private fun count() = Harness.onGame { button().children.filterIsInstance<Label>().single().text.toString() }
    private fun prompt() = Harness.onGame { Play.level().gameBoard.prompt }

    @Test
    fun promptsAreSpentMarkATileAndAnAdRefillsThem() {
        Harness.boot()
        val level = openLevel("cone", "classic", 5)
        assertEquals("5", count())

        Harness.click(button())
        assertEquals(4, Harness.onGame { Prompts.prompts })
        assertEquals("4", count())
        val insert = prompt()!!
        assertEquals(Prompt.Type.INSERT, insert.type)
        // An INSERT prompt points at a cell that is empty on the game board but filled on the
        // result board.
        assertEquals(0, Play.tile(insert.x, insert.y).value)
        assertTrue(Harness.onGame { level.resultBoard.tiles[insert.x][insert.y].value } > 0)

        Harness.click(button())
        assertEquals("a prompt on show is not paid twice", 4, Harness.onGame { Prompts.prompts })

        // A tile put where the result has none is the first thing a prompt points at.
        val (sx, sy) = Play.spareCells().first()
        Play.tap(sx, sy)
        assertFalse(level.isPromptActive)
        Harness.click(button())
        assertEquals(Prompt(Prompt.Type.WRONG, sx, sy), prompt())

        // Clearing the shown prompt before each click makes every click a paid one, taking the
        // count from 3 to 2, 1 and 0, so the label turns to AD.
        repeat(3) {
            Harness.onGame { level.gameBoard.updatePrompt(null) }
            Harness.click(button())
        }
        assertEquals("AD", count())
        Harness.onGame { level.gameBoard.updatePrompt(null) }
        Harness.click(button())
        // This click plays the ad instead of spending a prompt, and the refill to 3 only arrives
        // later, hence the waits.
        Harness.waitUntil { Prompts.prompts == 3 }
        Harness.waitUntil { count() == "3" }

        Harness.onGame {
            Prompts.add(200)
            button().updateState()
        }
        // 3 + 200 = 203 is more than the label shows, so it caps the display at 99+.
        assertEquals("99+", count())

        // Levels with autoPrompts prompt by themselves, at the start and after each move, for free.
        val tutorial = openLevel("cone", "classic", 1)
        assertTrue(tutorial.autoPrompts)
        Harness.waitUntil { tutorial.isPromptActive }
        val first = prompt()!!
        Play.tap(first.x, first.y)
        Harness.waitUntil(3.0) { tutorial.isPromptActive && prompt() != first }
        // The count is still 203, so the tutorial's prompts cost nothing.
        assertEquals(203, Harness.onGame { Prompts.prompts })
    }
}
