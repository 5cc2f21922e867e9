/*
 * Opens the shard store from the shards icon and checks the daily reward and buying with shards.
 * The reward widget pays day two once and then hides its button. Music theme III, a tile skin and
 * a colour scheme are each bought for 300 shards, and each purchase switches the game to the item
 * bought. A level opened afterwards builds its tiles with the bought skin and colours. pick and
 * press reveal a control before clicking it.
 */
package com.lanmerel.symmetry

import com.badlogic.gdx.Gdx
import com.lanmerel.symmetry.stage.game.energy.EnchantmentManager
import com.lanmerel.symmetry.stage.game.energy.ShardsManager
import com.lanmerel.symmetry.stage.widget.MusicWidget
import com.lanmerel.symmetry.stage.widget.ShardRewardWidget
import com.lanmerel.symmetry.stage.widget.ShardStoreWidget
import com.lanmerel.symmetry.stage.widget.TileColorSchemeWidget
import com.lanmerel.symmetry.stage.widget.TileSkinWidget
import com.lanmerel.symmetry.util.Settings
import com.lanmerel.symmetry.util.Sounds
import com.lanmerel.symmetry.stage.widget.ShardsIcon
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShardStoreTest {
    private fun shards() = Harness.onGame { ShardsManager.shards }

    private fun pick(container: com.badlogic.gdx.scenes.scene2d.ui.Table, index: Int) {
        // A picker widget keeps its choices in the Table at children[1], and index selects a
        // choice by its position there.
        val choice = Harness.onGame { (container.children[1] as com.badlogic.gdx.scenes.scene2d.ui.Table).children[index] }
        Harness.reveal(choice)
        Harness.click(choice)
    }

    private fun press(button: com.badlogic.gdx.scenes.scene2d.ui.TextButton) {
        Harness.reveal(button)
        Harness.click(button)
    }

    @Test
    fun dailyRewardAndItemsBoughtWithShards() {
        Harness.boot()
        Harness.click(Harness.find<ShardsIcon>())
        Harness.find<ShardStoreWidget>()

        val reward = Harness.find<ShardRewardWidget>()
        assertTrue(Harness.shown(reward.actButton))
        // Midnight passes while the store is open: the widget's rebuild offers day two, and a tap pays that.
        Harness.onGame { Gdx.app.getPreferences("shards").putLong("timestamp", System.currentTimeMillis() - 24L * 60 * 60 * 1000).flush() }
        // The wait covers the widget's rebuild after the timestamp moves back a day.
        Harness.waitUntil { Harness.hasLabel("DAY 2: ") }
        press(reward.actButton)
        // The day-two bonus brings the balance to 35.
        assertEquals(35, shards())
        assertEquals("collected: a check the same day offers nothing", -1, Harness.onGame { ShardsManager.updateDailyShardsBonus() })
        assertFalse(Harness.onGame { reward.actButton.isVisible })
        assertTrue(Harness.all<com.badlogic.gdx.scenes.scene2d.ui.Label> { it.text.startsWith("NEXT BONUS IN") }.isNotEmpty())

        // Theme III costs 300: with 35 shards the button stays dimmed and buys nothing.
        val music = Harness.find<MusicWidget>()
        pick(music, 2)
        assertEquals("BUY", music.actButton.text.toString())
        // Alpha 0.4 is the dimmed look of a button the balance cannot pay for, and 1 is its full
        // look.
        assertEquals(0.4f, music.actButton.color.a)
        press(music.actButton)
        assertEquals(35, shards())
        assertFalse(Harness.onGame { EnchantmentManager.music[2]!!.opened })

        Harness.onGame { ShardsManager.addShards(1500) }
        // After the balance grows to 35 + 1500 = 1535, the test picks another theme and then III
        // again before checking the button.
        pick(music, 1)
        pick(music, 2)
        assertEquals(1f, music.actButton.color.a)
        press(music.actButton)
        // 1535 − 300 = 1235, and the theme in use switches to 2.
        assertEquals(1235, shards())
        assertTrue(Harness.onGame { EnchantmentManager.music[2]!!.opened })
        assertEquals(2, Harness.onGame { Sounds.themeNumber })
        assertEquals("USING", music.actButton.text.toString())

        val skins = Harness.find<TileSkinWidget>()
        pick(skins, 1)
        press(skins.actButton)
        // The skin costs 300 too: 1235 − 300 = 935, and skin 1 is put in use.
        assertEquals(935, shards())
        assertEquals(1, Harness.onGame { Settings.tileSkinSetting })

        val colours = Harness.find<TileColorSchemeWidget>()
        pick(colours, 1)
        press(colours.actButton)
        // Another 300: 935 − 300 = 635, and the stored scheme reads 2 for choice index 1.
        assertEquals(635, shards())
        assertEquals(2, Harness.onGame { Settings.getTileColorSchemeSetting() })

        val level = openLevel("cthree", "classic", 1)
        Harness.onGame {
            // Tiles built after the purchases carry the volume skin and colors[2], the scheme just
            // bought.
            val tile = level.gameBoard.tiles[0][0]
            assertTrue(tile.skin.volume)
            assertEquals(EnchantmentManager.colors[2], tile.colors)
        }
    }
}
