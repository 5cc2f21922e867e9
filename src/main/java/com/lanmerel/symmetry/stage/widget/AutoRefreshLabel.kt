/*
 * A Label that calls update() on every act and calls setText only when the result differs from the
 * last shown value; for example, "3" followed by "3" leaves the label untouched.
 */
package com.lanmerel.symmetry.stage.widget

import com.badlogic.gdx.scenes.scene2d.ui.Label

class AutoRefreshLabel(private var value: CharSequence,
                       style: Label.LabelStyle,
                       val update: () -> CharSequence) : Label(value, style) {

    override fun act(delta: Float) {
        super.act(delta)

        val newValue = update.invoke()

        if (newValue != value) {
            value = newValue
            setText(newValue)
        }
    }

}
