/*
 * Flags for volumed shapes and rune overlays, plus opened state and price.
 */
package com.lanmerel.symmetry.stage.game

class TileSkin(var volume: Boolean = false, var rune: Boolean = false, var opened: Boolean = false, val price: Int = 0)
