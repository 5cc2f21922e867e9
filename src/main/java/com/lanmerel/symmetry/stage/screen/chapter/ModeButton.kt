/*
 * Shows a mode tab: the localized mode name, with an underline image below it whose alpha marks
 * selection. Selecting or deselecting changes only that alpha, so the layout never shifts. The
 * underline width is estimated as the font's cap height times the number of characters in the
 * name.
 */
package com.lanmerel.symmetry.stage.screen.chapter

import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.lanmerel.symmetry.stage.asset.Assets
import com.lanmerel.symmetry.stage.game.level.GameMode
import com.lanmerel.symmetry.stage.screen.BaseScreen.Companion.GAME_WORLD_WIDTH
import com.lanmerel.symmetry.stage.screen.BaseScreen.Companion.WIDGET_ROW_SPACE
import com.lanmerel.symmetry.stage.ui.LanguageUtils
import com.lanmerel.symmetry.stage.ui.UI

class ModeButton(val mode : GameMode, active : Boolean = false) : Table() {

    var active = active
    val activeSelection = Image(Assets.findRegion("underline"))

    init{
        val gameModeName = LanguageUtils.get(mode.value)
        val modeLabel = Label(gameModeName, UI.smallTextStyle)
        add(modeLabel).row()
        add(activeSelection).height(WIDGET_ROW_SPACE/64).spaceTop(GAME_WORLD_WIDTH / 32f).width(modeLabel.style.font.capHeight * gameModeName.length)
        // The underline starts hidden; only a call to active(true) shows it.
        activeSelection.color.a = 0f
    }

    /**
     * Sets the underline to fully opaque when true and fully transparent when false.
     */
    fun active(value: Boolean){
        if(value) activeSelection.color.a = 1f
        else activeSelection.color.a = 0f
    }
}
