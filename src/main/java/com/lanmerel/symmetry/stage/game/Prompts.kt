package com.lanmerel.symmetry.stage.game

import com.badlogic.gdx.Gdx
import com.lanmerel.symmetry.purchase.Purchaser

object Prompts {
    private val PROMPTS_PREF = Gdx.app.getPreferences("prompts")

    val prompts: Int
        get() {
            // A missing "count" entry reads as 5, so the first use starts from five prompts.
            return PROMPTS_PREF.getInteger("count", 5)
        }

    //Если показатель больше нуля, то подсказка возможна
    //Если вип, то игрок может пользоваться подсказками бесконечно
    fun available(): Boolean {
        if (prompts > 0 || Purchaser.vipUser()) return true
        return false
    }

    fun use(): Boolean {
        if (available()) {
            //Если не вип то вычесть из показателя единицу
            if (!Purchaser.vipUser()) {
                // The count is written and flushed at once, so the decrement survives a restart.
                PROMPTS_PREF.putInteger("count", prompts - 1)
                PROMPTS_PREF.flush()
            }
            return true
        }
        return false
    }

    fun add(count: Int) {
        // The count is added as given and the result is flushed right away.
        PROMPTS_PREF.putInteger("count", prompts + count)
        PROMPTS_PREF.flush()
    }
}
