/*
 * Holds one shared RandomXS128 generator, typed as java.util.Random, for use across the game.
 */
package com.lanmerel.symmetry.util

import com.badlogic.gdx.math.RandomXS128
import java.util.Random

object RandomUtils {
    val RANDOM: Random = RandomXS128()
}
