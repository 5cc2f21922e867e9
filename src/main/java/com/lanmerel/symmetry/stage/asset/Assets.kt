/*
 * Queues six music themes, four sound effects and one texture atlas in a single libGDX
 * AssetManager, then hands them out by path. Call init first, then poll isFinished each frame:
 * every call advances loading a step and returns true once everything is loaded, while getProgress
 * reports the fraction done from 0 to 1. music, sound and findRegion are for use only after
 * loading has finished.
 */
package com.lanmerel.symmetry.stage.asset

import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.audio.Music
import com.badlogic.gdx.audio.Sound
import com.badlogic.gdx.graphics.g2d.TextureAtlas

/**
 * Contains loaded assets
 */
object Assets {

    private val ASSET_MANAGER = AssetManager()

    private lateinit var atlas: TextureAtlas

    fun init() {
        ASSET_MANAGER.load("sound/theme0.mp3", Music::class.java)
        ASSET_MANAGER.load("sound/theme1.mp3", Music::class.java)
        ASSET_MANAGER.load("sound/theme2.mp3", Music::class.java)
        ASSET_MANAGER.load("sound/theme3.mp3", Music::class.java)
        ASSET_MANAGER.load("sound/theme4.mp3", Music::class.java)
        ASSET_MANAGER.load("sound/theme5.mp3", Music::class.java)

        ASSET_MANAGER.load("sound/select.mp3", Sound::class.java)
        ASSET_MANAGER.load("sound/success.mp3", Sound::class.java)
        ASSET_MANAGER.load("sound/exit.mp3", Sound::class.java)
        ASSET_MANAGER.load("sound/exit_game.mp3", Sound::class.java)
        ASSET_MANAGER.load("graphics/images.atlas", TextureAtlas::class.java)
    }

    fun isFinished() = ASSET_MANAGER.update()

    fun music(file: String): Music = ASSET_MANAGER.get(file, Music::class.java)

    fun sound(file: String): Sound = ASSET_MANAGER.get(file, Sound::class.java)

    fun findRegion(region: String): TextureAtlas.AtlasRegion {
        // The atlas is taken from the manager on the first region lookup and kept for later
        // lookups, so the first call must come after loading completes.
        if(!this::atlas.isInitialized) {
            atlas = ASSET_MANAGER.get("graphics/images.atlas", TextureAtlas::class.java)
        }

        return atlas.findRegion(region)
    }

    fun getProgress() = ASSET_MANAGER.progress
}
