/*
 * Persists the music theme number and the sound, music and vibration switches in the libGDX
 * preferences named sound. When the object is first used, it loads the theme track and the effect
 * sounds from Assets. playTheme chooses which Music becomes currentTrack, and restoreMusic starts
 * or silences that track according to musicOn. Effect calls play a MockSound when sound is off.
 */
package com.lanmerel.symmetry.util

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.audio.Music
import com.badlogic.gdx.audio.Sound
import com.badlogic.gdx.backends.headless.mock.audio.MockSound
import com.badlogic.gdx.utils.GdxRuntimeException
import com.lanmerel.symmetry.stage.asset.Assets
import com.lanmerel.symmetry.stage.game.energy.EnchantmentManager

/**
 * Handle music and sound. Provide music and sound periodic, also - vibration enabled-disabled method.
 * All settings parameters stored in preferences.
 */
object Sounds {
    private var NUMBER_OF_MUSIC_THEMES = 5

    private const val SOUND_ON = "soundOn"
    private const val MUSIC_ON = "musicOn"
    private const val VIBRATION_ON = "vibrationOn"
    private val SOUND_PREF = Gdx.app.getPreferences("sound")

    /**
     * Declared before levelTheme because loadGameMusic reads it during initialisation.
     */
    var themeNumber: Int = SOUND_PREF.getInteger("game_theme", 0)
    /**
     * Loaded with the stored theme number before the init block checks that number.
     */
    private var levelTheme = loadGameMusic()

    private var soundOn = SOUND_PREF.getBoolean(SOUND_ON, true)
    private var musicOn = SOUND_PREF.getBoolean(MUSIC_ON, true)
    private var vibrationOn = SOUND_PREF.getBoolean(VIBRATION_ON, true)

    private val successSound: Sound = Assets.sound("sound/success.mp3")
    private val selectSound: Sound = Assets.sound("sound/select.mp3")
    private val exitSound: Sound = Assets.sound("sound/exit.mp3")
    private val exitGameSound: Sound = Assets.sound("sound/exit_game.mp3")
    private val emptySound: Sound = MockSound()
    private var currentTrack = levelTheme

    init {
        val enchant = EnchantmentManager.music[themeNumber]
        // A theme entry that is missing or not opened in EnchantmentManager.music triggers a reset
        // and a reload of levelTheme.
        if (enchant == null || !enchant.opened) {
            themeNumber = 1
            SOUND_PREF.putInteger("game_theme", 0).flush()
            levelTheme = loadGameMusic()
        }
    }

    /**
     * If loading sound/theme$themeId.mp3 throws GdxRuntimeException, it falls back to
     * sound/theme0.mp3.
     */
    private fun loadGameMusic(themeId: Int = themeNumber): Music {
        return try {
            Assets.music("sound/theme$themeId.mp3")
        } catch (e: GdxRuntimeException) {
            Assets.music("sound/theme0.mp3")
        }
    }

    fun updateTheme(musicThemeNumber: Int) {
        var theme = musicThemeNumber
        // Numbers outside 1..5 become 0. For example, 6 or -1 store 0, while 5 is kept.
        if (theme > NUMBER_OF_MUSIC_THEMES || theme <= 0) {
            theme = 0
        }
        themeNumber = theme
        SOUND_PREF.putInteger("game_theme", theme).flush()
        // Only levelTheme is replaced here. A playing track switches on the next playTheme call,
        // which sees that currentTrack differs.
        levelTheme = loadGameMusic()
    }

    fun music(enabled: Boolean) {
        musicOn = enabled
        SOUND_PREF.putBoolean(MUSIC_ON, enabled).flush()
        // Applies the new switch to currentTrack immediately.
        restoreMusic()
    }

    fun musicEnabled(): Boolean {
        return musicOn
    }

    fun soundEnabled(): Boolean {
        return soundOn
    }

    fun sound(enabled: Boolean) {
        soundOn = enabled
        SOUND_PREF.putBoolean(SOUND_ON, enabled).flush()
    }

    fun playSelect() {
        if (soundEnabled()) {
            selectSound.play(0.3f)
        } else {
            // The muted branch plays a MockSound, which produces no audio.
            emptySound.play()
        }
    }

    fun playSuccess() {
        if (soundEnabled()) {
            successSound.play(0.5f)
        } else {
            emptySound.play()
        }
    }

    /**
     * Uses the same sound and volume as playSelect.
     */
    fun playApply() {
        if (soundEnabled()) {
            selectSound.play(0.3f)
        } else {
            emptySound.play()
        }
    }

    fun playExit() {
        if (soundEnabled()) {
            exitSound.play()
        } else {
            emptySound.play()
        }
    }

    fun playExitGame() {
        if (soundEnabled()) {
            exitGameSound.play(0.5f)
        } else {
            emptySound.play()
        }
    }

    fun vibration(enabled: Boolean) {
        vibrationOn = enabled
        SOUND_PREF.putBoolean(VIBRATION_ON, enabled).flush()
    }

    fun vibrationEnabled(): Boolean = vibrationOn

    fun playTheme(musicTheme: Int = themeNumber) {
        // A theme other than the stored one is loaded fresh on each call and is not cached in
        // levelTheme.
        val levelTheme = if (musicTheme == themeNumber) levelTheme else loadGameMusic(musicTheme)
        // The old track is stopped before the switch. stopTheme only stops it while music is on.
        if (currentTrack != levelTheme) {
            stopTheme()
            currentTrack = levelTheme
        }
        // With music off, nothing starts here. Otherwise restoreMusic sets volume 0.3 and plays
        // the track.
        if (musicOn && !currentTrack.isPlaying) {
            currentTrack.isLooping = true
            restoreMusic()
        }
    }

    fun stopTheme() {
        if (musicOn && currentTrack.isPlaying) {
            currentTrack.stop()
        }
    }

    /**
     * With music on, sets volume 0.3 and starts the track looping if it is idle. With music off,
     * sets volume 0 and stops the track if it is playing.
     */
    private fun restoreMusic() {
        if (musicOn) {
            currentTrack.volume = 0.3f
            if (!currentTrack.isPlaying) {
                currentTrack.play()
                currentTrack.isLooping = true
            }
        } else {
            currentTrack.volume = 0f
            if (currentTrack.isPlaying) {
                currentTrack.stop()
            }
        }
    }


}
