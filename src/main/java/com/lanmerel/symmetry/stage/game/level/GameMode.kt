/*
 * Two play modes, each tagged with its own string value.
 */
package com.lanmerel.symmetry.stage.game.level

enum class GameMode(val value: String) {
    CLASSIC("classic_mode"), INSIDE_OUT("insideout_mode")
}
