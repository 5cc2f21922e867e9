/*
 * Three difficulty tiers carrying prizes of 1, 3 and 5.
 */
package com.lanmerel.symmetry.stage.game.level

enum class Difficulty(val prize: Int) {
    BEGINNER(1),
    TRAINEE(3),
    ADEPT(5)
}
