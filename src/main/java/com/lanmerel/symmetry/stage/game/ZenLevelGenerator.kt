package com.lanmerel.symmetry.stage.game

import com.lanmerel.symmetry.stage.game.level.GameMode
import com.lanmerel.symmetry.stage.game.level.LevelParams
import com.lanmerel.symmetry.stage.game.level.ZenLevel

object ZenLevelGenerator {
    /**
     * Generates random zen/endless level based on input params.
     * If gameMode is INSIDE_OUT, inside_out level will be generated.
     *
     * @param params      parameters for generator
     * @return zen level with 2 boards
     */
    fun generate(params: LevelParams): ZenLevel {
        // Enum constants are single instances, so identity comparison sends only INSIDE_OUT to the
        // inside-out generator; every other mode uses the regular generator.
        val boards = if (params.gameMode === GameMode.INSIDE_OUT) {
            InsideoutBoardGenerator.generate(params)
        } else {
            BoardGenerator.generate(params)
        }

        // Either generator must return at least two boards; only the first two are used.
        return ZenLevel("generated", params.chapter,
                boards[0], boards[1],
                params.gamesPlayed, params.preview, false, params.gameMode)
    }
}
