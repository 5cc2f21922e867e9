/*
 * Stacks a square button and a small caption into a two-row table. For UP types the caption sits
 * above the button, and for DOWN types it sits below. The button is pushed to the left or right
 * edge according to the second half of the type name. The caption fades out two seconds after
 * creation, or stays hidden when sign is false.
 */
package com.lanmerel.symmetry.stage.screen.game

import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.actions.Actions.delay
import com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.utils.Align
import com.lanmerel.symmetry.stage.screen.BaseScreen
import com.lanmerel.symmetry.stage.ui.UI

class SigningButton(button: Table, signature: String, type: Type, sign: Boolean = true) : Table() {
    enum class Type {
        UP_LEFT, UP_RIGHT, DOWN_LEFT, DOWN_RIGHT
    }

    init {
        val size = BaseScreen.WIDGET_ROW_SPACE * 0.8f
        val signature = Label(signature, UI.midGrayTextStyle).apply {
            setAlignment(Align.center)
        }
        // The width is measured before setWrap(true), because a wrapping Label reports a preferred
        // width of 0 in libGDX. With a size of 80, a caption wider than 120 is capped at 120 and
        // wraps, while a narrower one keeps its own width.
        val significantlyLong = signature.prefWidth > size * 1.5f
        val captionWidth = if (significantlyLong) size * 1.5f else signature.prefWidth
        signature.setWrap(true)
        signature.addAction(sequence(delay(2f), Actions.alpha(0f, 0.5f)))
        // The caption is only made invisible, so its cell still takes its width and the button
        // stays in the same place.
        if (!sign) {
            signature.isVisible = false
        }
        when (type) {
            Type.DOWN_RIGHT -> {
                add(button).size(size).right().spaceBottom(BaseScreen.WIDGET_ROW_SPACE / 8).row()
                add(signature).width(captionWidth).align(if (significantlyLong) Align.left else Align.center)
            }
            Type.DOWN_LEFT -> {
                add(button).size(size).left().spaceBottom(BaseScreen.WIDGET_ROW_SPACE / 8).row()
                add(signature).width(captionWidth).align(if (significantlyLong) Align.right else Align.center)
            }
            Type.UP_RIGHT -> {
                add(signature).width(captionWidth).align(if (significantlyLong) Align.left else Align.center).row()
                add(button).size(size).right().spaceTop(BaseScreen.WIDGET_ROW_SPACE / 8).row()
            }
            Type.UP_LEFT -> {
                add(signature).width(captionWidth).align(if (significantlyLong) Align.right else Align.center).row()
                add(button).size(size).left().spaceTop(BaseScreen.WIDGET_ROW_SPACE / 8).row()
            }
        }
    }
}
