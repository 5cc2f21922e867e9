/*
 * Carries a WRONG or INSERT kind, a cell x,y, and optional sX,sY defaulting to -1.
 */
package com.lanmerel.symmetry.stage.game

data class Prompt(val type: Type, val x: Int, val y: Int, val sX: Int = -1, val sY: Int = -1) {
    enum class Type { WRONG, INSERT }
}
