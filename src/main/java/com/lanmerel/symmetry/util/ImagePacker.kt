/*
 * Packs the images under resources/images into a texture atlas named images in
 * android/assets/graphics.
 */
package com.lanmerel.symmetry.util

import com.badlogic.gdx.tools.texturepacker.TexturePacker

object ImagePacker {
    @JvmStatic
    fun main(args: Array<String>) {
        val settings = TexturePacker.Settings().apply {
            // Each atlas page is at most 2048 by 2048 pixels.
            maxWidth = 2048
            maxHeight = 2048
        }
        TexturePacker.process(settings, "resources/images", "android/assets/graphics", "images")
    }
}
