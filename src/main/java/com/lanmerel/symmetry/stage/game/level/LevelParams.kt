/*
 * Holder of level settings: chapter, grid size, load factor, symmetry options, step range and
 * mode. Only symmetries can change after construction.
 */
package com.lanmerel.symmetry.stage.game.level

import com.lanmerel.symmetry.stage.game.Symmetry

class LevelParams(val chapter: Chapters, val sizeX: Int, val sizeY: Int, val loadFactor: Float, val multiform: Boolean = false, val color: Boolean = false, val numberOfSymmetries: Int = 3,
                  var symmetries: Array<Symmetry.Type> = arrayOf(), val gamesPlayed: Int = 1, val preview: Boolean = false, val stepsFrom: Int = 1, val stepTo: Int = 100,
                  val gameMode: GameMode = GameMode.CLASSIC)
