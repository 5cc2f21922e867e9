/*
 * Keeps the unlock state of tile skins, music themes and tile color schemes. Each is held in a map
 * keyed by an integer index, with a price and a mutable opened flag. The flags are first read from
 * the "enchantments" preferences store when the object initializes, and reload copies the stored
 * values back into the existing objects. The buy methods write a key, flush it, then mark the
 * in-memory entry open so it matches without a reload. MusicThemeEnchant is the scene2d widget for
 * one music theme, with an underline that selected toggles.
 */
package com.lanmerel.symmetry.stage.game.energy

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.lanmerel.symmetry.stage.asset.Assets
import com.lanmerel.symmetry.stage.game.TileColorScheme
import com.lanmerel.symmetry.stage.game.TileSkin
import com.lanmerel.symmetry.stage.screen.BaseScreen
import com.lanmerel.symmetry.stage.ui.UI

/**
 * Manages all enchantment entities' Maps and Preferences
 */
object EnchantmentManager {
    /**
     * The preferences are opened when the object is first accessed, so Gdx.app must already exist
     * by then; every map below reads from this store during that same initialization.
     */
    private val ENCHANTMENTS_PREF = Gdx.app.getPreferences("enchantments")
    /**
     * Index 0 is always open and is given no price; indices 1 to 3 combine the volume and rune
     * flags, and each is unlocked by its own stored boolean.
     */
    val tileSkins = mapOf(
            0 to TileSkin(opened = true),
            1 to TileSkin(volume = true, rune = false,
                    opened = ENCHANTMENTS_PREF.getBoolean("volumed", false), price = 300),
            2 to TileSkin(volume = false, rune = true,
                    opened = ENCHANTMENTS_PREF.getBoolean("rune", false), price = 450),
            3 to TileSkin(volume = true, rune = true,
                    opened = ENCHANTMENTS_PREF.getBoolean("volumed_rune", false), price = 600)
    )
    /**
     * Themes 0 and 1 are open from the start at price 0; indices 2 to 5 are read from keys theme2
     * to theme5, so each key suffix matches its map index.
     */
    val music = mapOf(
            0 to MusicThemeEnchant("I", 0, true),
            1 to MusicThemeEnchant("II", 0, true),
            2 to MusicThemeEnchant("III", 300, ENCHANTMENTS_PREF.getBoolean("theme2", false)),
            3 to MusicThemeEnchant("IV", 400, ENCHANTMENTS_PREF.getBoolean("theme3", false)),
            4 to MusicThemeEnchant("V", 500, ENCHANTMENTS_PREF.getBoolean("theme4", false)),
            5 to MusicThemeEnchant("VI", 600, ENCHANTMENTS_PREF.getBoolean("theme5", false))
    )
    /**
     * Keys start at 1 here, unlike the other two maps. Each scheme maps four tile slots to colors,
     * and slot 1 is white in every scheme; rgba8888 packs the float channels into an Int that
     * Color then unpacks.
     */
    val colors = mapOf(
            1 to TileColorScheme(opened = true, price = 0),
            2 to TileColorScheme(
                    colors = mapOf(1 to Color.WHITE,
                            2 to Color(Color.rgba8888(0.99f, 0.97f, 0.55f, 1.0f)),
                            3 to Color(Color.rgba8888(0.71f, 0.58f, 1.0f, 1.0f)),
                            4 to (Color(Color.rgba8888(0.32f, 0.87f, 0.49f, 1.0f)))),
                    opened = ENCHANTMENTS_PREF.getBoolean("color_scheme_2", false),
                    price = 300),
            3 to TileColorScheme(
                    colors = mapOf(1 to Color.WHITE,
                            2 to Color(Color.rgba8888(0.686f, 1.0f, 0.792f, 1.0f)),
                            3 to (Color.SKY),
                            4 to Color(Color.rgba8888(0.42f, 0.38f, 0.83f, 1.0f))),
                    opened = ENCHANTMENTS_PREF.getBoolean("color_scheme_3", false),
                    price = 450),
            4 to TileColorScheme(
                    colors = mapOf(1 to Color.WHITE,
                            2 to Color(Color.rgba8888(0.61f, 0.89f, 0.99f, 1.0f)),
                            3 to (Color(Color.rgba8888(0.99f, 0.97f, 0.55f, 1.0f))),
                            4 to Color(Color.rgba8888(0.381f, 0.848f, 0.51f, 1.0f))),
                    opened = ENCHANTMENTS_PREF.getBoolean("color_scheme_4", false),
                    price = 600)
    )

    /**
     * Sets opened on the existing map values rather than rebuilding the maps, so references held
     * elsewhere see the change; the keys and defaults must stay in step with the initializers
     * above.
     */
    fun reload() {
        tileSkins.forEach {
            when (it.key) {
                0 -> it.value.opened = true
                1 -> it.value.opened = ENCHANTMENTS_PREF.getBoolean("volumed", false)
                2 -> it.value.opened = ENCHANTMENTS_PREF.getBoolean("rune", false)
                3 -> it.value.opened = ENCHANTMENTS_PREF.getBoolean("volumed_rune", false)
            }
        }

        colors.forEach {
            when (it.key) {
                1 -> it.value.opened = true
                2 -> it.value.opened = ENCHANTMENTS_PREF.getBoolean("color_scheme_2", false)
                3 -> it.value.opened = ENCHANTMENTS_PREF.getBoolean("color_scheme_3", false)
                4 -> it.value.opened = ENCHANTMENTS_PREF.getBoolean("color_scheme_4", false)
            }
        }

        music.forEach {
            when (it.key) {
                0 -> it.value.opened = true
                1 -> it.value.opened = true
                2 -> it.value.opened = ENCHANTMENTS_PREF.getBoolean("theme2", false)
                3 -> it.value.opened = ENCHANTMENTS_PREF.getBoolean("theme3", false)
                4 -> it.value.opened = ENCHANTMENTS_PREF.getBoolean("theme4", false)
                5 -> it.value.opened = ENCHANTMENTS_PREF.getBoolean("theme5", false)
            }
        }
    }

    /**
     * An index outside 1 to 3 writes no key, but the flush still runs; the ?. lookup skips indices
     * that have no map entry, and index 0 is simply set open again.
     */
    fun buyTileSkin(currentTileSkin: Int) {
        when (currentTileSkin) {
            1 -> ENCHANTMENTS_PREF.putBoolean("volumed", true)
            2 -> ENCHANTMENTS_PREF.putBoolean("rune", true)
            3 -> ENCHANTMENTS_PREF.putBoolean("volumed_rune", true)
        }
        // Flushing writes the put to disk; without it the unlock could be lost if the app closes
        // before the store is saved.
        ENCHANTMENTS_PREF.flush()
        tileSkins[currentTileSkin]?.opened = true
    }

    /**
     * Follows the same order as buyTileSkin: store the flag under its themeN key, flush, then open
     * the in-memory entry; an out-of-range index only flushes.
     */
    fun buyMusicTheme(musicTheme: Int) {
        when (musicTheme) {
            1 -> ENCHANTMENTS_PREF.putBoolean("theme1", true)
            2 -> ENCHANTMENTS_PREF.putBoolean("theme2", true)
            3 -> ENCHANTMENTS_PREF.putBoolean("theme3", true)
            4 -> ENCHANTMENTS_PREF.putBoolean("theme4", true)
            5 -> ENCHANTMENTS_PREF.putBoolean("theme5", true)
        }
        ENCHANTMENTS_PREF.flush()
        music[musicTheme]?.opened = true
    }

    /**
     * Indices 1 to 4 each write their color_scheme_N key; any other value changes nothing but
     * still flushes.
     */
    fun buyColorScheme(colorScheme: Int) {
        when (colorScheme) {
            1 -> ENCHANTMENTS_PREF.putBoolean("color_scheme_1", true)
            2 -> ENCHANTMENTS_PREF.putBoolean("color_scheme_2", true)
            3 -> ENCHANTMENTS_PREF.putBoolean("color_scheme_3", true)
            4 -> ENCHANTMENTS_PREF.putBoolean("color_scheme_4", true)
        }
        ENCHANTMENTS_PREF.flush()
        colors[colorScheme]?.opened = true
    }

    /**
     * A Table showing the theme key as a label with an underline image beneath it; price and
     * opened are plain data read by callers.
     */
    class MusicThemeEnchant(val key: String, val price: Int, var opened: Boolean = false) : Table() {
        val selectTag = Image(Assets.findRegion("underline"))

        init {
            add(Label(key, UI.midTextStyle)).row()
            // The underline's height and top gap are fractions of the screen constants, so it
            // scales with the layout; fillX with expandX stretches it to the table width.
            add(selectTag).height(BaseScreen.WIDGET_ROW_SPACE / 64f)
                    .spaceTop(BaseScreen.GAME_WORLD_WIDTH / 32f).fillX()
                    .expandX()

            // Stays hidden until selected(true) is called, so a new widget starts unselected.
            selectTag.isVisible = false

            // Fills its parent and accepts touches, so the whole parent area acts as the tap
            // target for this theme.
            setFillParent(true)
            touchable = Touchable.enabled
        }

        fun selected(selected: Boolean) {
            selectTag.isVisible = selected
        }
    }
}
