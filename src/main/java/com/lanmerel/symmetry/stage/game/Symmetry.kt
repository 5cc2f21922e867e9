/*
 * Maps a grid cell to its mirrored cell under a point or line symmetry. Cells span [i, i+1], so
 * sX,sY name a grid line or corner, not a cell. Results are not clamped to any board.
 */
package com.lanmerel.symmetry.stage.game

class Symmetry(val type: Type, val sX: Int, val sY: Int, val eX: Int = -1, val eY: Int = -1) {
    enum class Type { MIRROR, POINT }

    fun reflect(x: Int, y: Int): Array<Int>? {
        when (type) {
            Type.POINT -> {
                val mX = sX - (x - sX)
                val mY = sY - (y - sY)
                // Point symmetry about the corner (sX,sY). For example, sX=3 and x=1 give mX=5 and
                // return 4. Cells 2 and 3, or 1 and 4, swap across that corner.
                return arrayOf(mX - 1, mY - 1)
            }
            Type.MIRROR -> {

                //Проверка на принадлежность зоне симметии
                val yVerticalValidation = eY - sY > 0
                val xVerticalValidation = y >= sY && y<eY
                val xHorizontalValidation = eX - sX > 0
                val yHorizontalValidation = x >= sX && x<eX

                // The vertical axis wins when both spans are valid. A cell outside the span
                // returns null. With sX=3, x=1 maps to 4 and x=5 maps to 0.
                if (yVerticalValidation && xVerticalValidation) {
                    val mX = sX - 1 + sX - x
                    return arrayOf(mX, y)
                } else if (xHorizontalValidation && yHorizontalValidation) {
                    val mY = sY - 1 + sY - y
                    return arrayOf(x, mY)
                }
            }
        }
        return null
    }
}
