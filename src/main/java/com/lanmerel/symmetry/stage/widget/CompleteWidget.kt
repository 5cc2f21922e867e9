/*
 * A full-width, centered label placed at three quarters of the world height, showing one randomly
 * chosen entry of the semicolon-separated "complete_messages" text; for example, "Well done;Great"
 * yields one of the two. The pick is made once per instance. The text stays invisible for one
 * second, then fades in over one second.
 */
package com.lanmerel.symmetry.stage.widget

import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.utils.Align
import com.lanmerel.symmetry.stage.screen.BaseScreen.Companion.GAME_WORLD_HEIGHT
import com.lanmerel.symmetry.stage.screen.BaseScreen.Companion.GAME_WORLD_WIDTH
import com.lanmerel.symmetry.stage.ui.LanguageUtils
import com.lanmerel.symmetry.stage.ui.UI

class CompleteWidget : Label(
    LanguageUtils
        .get("complete_messages")
        .split(";")
        .random(),
    UI.midTextStyle
) {
    init {
        this.touchable = Touchable.enabled
        this.setAlignment(Align.center)
        this.width = GAME_WORLD_WIDTH.toFloat()
        this.setPosition(0f, GAME_WORLD_HEIGHT * 0.75f)
        this.addAction(
            Actions.sequence(
                Actions.alpha(0f),
                Actions.delay(1f),
                Actions.alpha(1f, 1f)
            )
        )
    }
}
