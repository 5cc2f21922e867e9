/*
 * Persists user options in the libGDX preferences named settings and copies each one into a
 * private field when the object is first used. Each setter writes and flushes its preference
 * before updating the field, so the getters read the cached fields without touching storage. The
 * tile skin and tile colour are stored as integers, and getTileSkin turns the skin number into a
 * TileSkin.
 */
package com.lanmerel.symmetry.util

import com.badlogic.gdx.Gdx
import com.lanmerel.symmetry.stage.game.TileSkin

object Settings {
    private const val SHOW_SKIP_WIDGET = "showSkipWidget"
    private const val AUTONEXT_LEVEL = "autoNextLevel"
    private const val TILE_SKIN = "tileSkin"
    private var TILE_COLOR = "tile_color_scheme"
    private const val SHOW_ADS_WIDGET = "showAdsWidget"
    private const val SHOW_RATE_WIDGET = "showRateWidget"


    /**
     * Gdx.app must already be initialised before this object is first referenced, because the
     * preferences are opened and read during object initialisation.
     */
    private val SETTINGS_PREF = Gdx.app.getPreferences("settings")
    private var showSkipWidget: Boolean = SETTINGS_PREF.getBoolean(SHOW_SKIP_WIDGET, true)
    private var showAdsWidget: Boolean = SETTINGS_PREF.getBoolean(SHOW_ADS_WIDGET, true)
    private var showRateWidget: Boolean = SETTINGS_PREF.getBoolean(SHOW_RATE_WIDGET, true)
    private var autoNextLevel: Boolean = SETTINGS_PREF.getBoolean(AUTONEXT_LEVEL, true)
    private var tileSkin: Int = SETTINGS_PREF.getInteger(TILE_SKIN, 0)
    /**
     * The colour scheme defaults to 1, while the skin defaults to 0.
     */
    private var tileColor: Int = SETTINGS_PREF.getInteger(TILE_COLOR, 1)

    fun showSkipWidget(value: Boolean) {
        SETTINGS_PREF.putBoolean(SHOW_SKIP_WIDGET, value).flush()
        showSkipWidget = value
    }

    fun showSkipWidget() = showSkipWidget

    fun autonext(value: Boolean) {
        SETTINGS_PREF.putBoolean(AUTONEXT_LEVEL, value).flush()
        autoNextLevel = value
    }

    fun autonext() = autoNextLevel

    /**
     * The number is stored as given. A value such as 7 is kept, but getTileSkin reads it back as
     * the default skin.
     */
    fun tileSkinSettings(skin: Int) {
        SETTINGS_PREF.putInteger(TILE_SKIN, skin).flush()
        this.tileSkin = skin
    }

    /**
     * 1 is volumed, 2 rune, 3 both; 0 and any unknown stored value give the default skin.
     */
    fun getTileSkin(): TileSkin = when (tileSkin) {
        1 -> TileSkin(volume = true)
        2 -> TileSkin(rune = true)
        3 -> TileSkin(volume = true, rune = true)
        else -> TileSkin()
    }

    /**
     * Returns the raw stored number, unlike getTileSkin, which converts it.
     */
    val tileSkinSetting get() = tileSkin

    fun tileColorScheme(tileColorScheme: Int) {
        SETTINGS_PREF.putInteger(TILE_COLOR, tileColorScheme).flush()
        tileColor = tileColorScheme
    }

    /**
     * Returns the cached scheme number; callers interpret it.
     */
    fun getTileColorSchemeSetting() = tileColor

    fun showAdsWidget(value: Boolean) {
        SETTINGS_PREF.putBoolean(SHOW_ADS_WIDGET, value).flush()
        this.showAdsWidget = value
    }

    fun showAdsWidget(): Boolean = this.showAdsWidget

    fun showRateWidget(value: Boolean) {
        SETTINGS_PREF.putBoolean(SHOW_RATE_WIDGET, value).flush()
        this.showRateWidget = value
    }

    fun showRateWidget(): Boolean = this.showRateWidget
}
