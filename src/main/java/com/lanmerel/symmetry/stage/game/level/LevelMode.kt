/*
 * Two plain modes, ZEN and LEVEL, with no data.
 */
package com.lanmerel.symmetry.stage.game.level

enum class LevelMode {ZEN, LEVEL}
