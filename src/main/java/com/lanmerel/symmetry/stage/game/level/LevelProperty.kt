/*
 * Names five level attributes: name, both sizes, load factor, symmetry types.
 */
package com.lanmerel.symmetry.stage.game.level

enum class LevelProperty {NAME, SIZE_X, SIZE_Y, LOAD_FACTOR, SYMMETRY_TYPES}
