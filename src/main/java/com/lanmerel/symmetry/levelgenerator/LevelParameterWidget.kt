/*
 * Collects level-generation parameters through a scene2d form and, when GENERATE is clicked,
 * builds a batch of boards and swaps the form for a listing of them. The text fields start empty,
 * and the mutable fields keep the last accepted values, so the defaults declared below stay in
 * force until the user types a number. The click handler reads every input, packs the values into
 * one LevelParams, and uses the inside-out checkbox to choose both the game mode and the
 * generator. It then clears the widget's parent, which removes this form, and adds a BoardListing
 * in its place. The widget must therefore be attached to a parent before the button is pressed.
 */
package com.lanmerel.symmetry.levelgenerator

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.ui.TextField
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.lanmerel.symmetry.stage.asset.Assets
import com.lanmerel.symmetry.stage.game.Board
import com.lanmerel.symmetry.stage.game.BoardGenerator
import com.lanmerel.symmetry.stage.game.InsideoutBoardGenerator
import com.lanmerel.symmetry.stage.game.Symmetry
import com.lanmerel.symmetry.stage.game.level.Chapters
import com.lanmerel.symmetry.stage.game.level.GameMode
import com.lanmerel.symmetry.stage.game.level.LevelParams
import com.lanmerel.symmetry.stage.screen.BaseScreen
import com.lanmerel.symmetry.stage.ui.UI

class LevelParameterWidget : Table() {
    /**
     * Last accepted parameter values; these are overwritten only inside the GENERATE handler and
     * otherwise keep their defaults.
     */
    var sizeX: Int = 4
    var sizeY: Int = 4
    var numberOfSymmetries: Int = 2
    var numberOfBoards: Int = 30
    /**
     * When true, every Symmetry.Type value is offered to the generator; otherwise only MIRROR is.
     */
    var allSymmetryTypes: Boolean = false
    var loadFactor: Float = 0.2f
    /**
     * These become stepsFrom and stepTo in LevelParams; nothing here checks that stepMin is at
     * most stepMax.
     */
    var stepMin: Int = 1
    var stepMax: Int = 100
    var color: Boolean = false
    var multiform: Boolean = false

    /**
     * The input fields are created empty and are not filled with the default values shown above.
     */
    val sizeXArea: TextField
    val sizeYArea: TextField
    val numberOfSymmetriesArea: TextField
    val loadFactorArea: TextField
    val numberOfBoardsArea: TextField

    val colorCheckBox: CheckBox
    val multiformCheckBox: CheckBox
    val allSymmetriesCheckBox: CheckBox

    /**
     * This checkbox has no backing field and is read directly at click time; it decides the game
     * mode and which generator runs.
     */
    val insideoutBoardCheckBox: CheckBox
    val stepMinArea: TextField
    val stepMaxArea: TextField
    /**
     * Set only by the click handler, so reading it before the first GENERATE throws.
     */
    private lateinit var generated: Array<Array<Board>>

    /**
     * The getter builds a fresh style on every access, with the font scaled to the world width at
     * 40 per 1080 units, so a width of 1080 gives size 40.
     */
    val buttonStyle: TextButton.TextButtonStyle
        get() = TextButton.TextButtonStyle().apply {
            font = UI.font(BaseScreen.GAME_WORLD_WIDTH * 40 / 1080)
            fontColor = Color.WHITE
        }

    init {
        sizeXArea = TextField("", TextField.TextFieldStyle(FONT, Color.WHITE, null, null, TextureRegionDrawable(Assets.findRegion("slider_back"))))
        sizeYArea = TextField("", TextField.TextFieldStyle(FONT, Color.WHITE, null, null, TextureRegionDrawable(Assets.findRegion("slider_back"))))
        numberOfSymmetriesArea = TextField("", TextField.TextFieldStyle(FONT, Color.WHITE, null, null, TextureRegionDrawable(Assets.findRegion("slider_back"))))
        loadFactorArea = TextField("", TextField.TextFieldStyle(FONT, Color.WHITE, null, null, TextureRegionDrawable(Assets.findRegion("slider_back"))))
        numberOfBoardsArea = TextField("", TextField.TextFieldStyle(FONT, Color.WHITE, null, null, TextureRegionDrawable(Assets.findRegion("slider_back"))))

        colorCheckBox = CheckBox(null, CheckBox.CheckBoxStyle(TextureRegionDrawable(Assets.findRegion("star2")), TextureRegionDrawable(Assets.findRegion("star")), FONT, null))
        multiformCheckBox = CheckBox(null, CheckBox.CheckBoxStyle(TextureRegionDrawable(Assets.findRegion("star2")), TextureRegionDrawable(Assets.findRegion("star")), FONT, null))
        allSymmetriesCheckBox = CheckBox(null, CheckBox.CheckBoxStyle(TextureRegionDrawable(Assets.findRegion("star2")), TextureRegionDrawable(Assets.findRegion("star")), FONT, null))

        insideoutBoardCheckBox = CheckBox(null, CheckBox.CheckBoxStyle(TextureRegionDrawable(Assets.findRegion("star2")), TextureRegionDrawable(Assets.findRegion("star")), FONT, null))
        stepMinArea = TextField("", TextField.TextFieldStyle(FONT, Color.WHITE, null, null, TextureRegionDrawable(Assets.findRegion("slider_back"))))
        stepMaxArea = TextField("", TextField.TextFieldStyle(FONT, Color.WHITE, null, null, TextureRegionDrawable(Assets.findRegion("slider_back"))))

        // Every row follows the same pattern: a left-aligned label, a right-aligned input, a small
        // bottom gap, then row() to start the next line.
        add(Label("Symmetries: ", SMALL_SIZE_STYLE)).left()
        add(numberOfSymmetriesArea)
                .right()
                .spaceBottom(BaseScreen.WIDGET_ROW_SPACE / 8).row()
        add(Label("Size X: ", SMALL_SIZE_STYLE)).left()
        add(sizeXArea)
                .right()
                .spaceBottom(BaseScreen.WIDGET_ROW_SPACE / 8).row()
        add(Label("Size Y: ", SMALL_SIZE_STYLE)).left()
        add(sizeYArea)
                .right()
                .spaceBottom(BaseScreen.WIDGET_ROW_SPACE / 8).row()
        add(Label("Load Factor: ", SMALL_SIZE_STYLE)).left()
        add(loadFactorArea)
                .right()
                .spaceBottom(BaseScreen.WIDGET_ROW_SPACE / 8).row()
        add(Label("Color: ", SMALL_SIZE_STYLE)).left()
        add(colorCheckBox)
                .right()
                .spaceBottom(BaseScreen.WIDGET_ROW_SPACE / 8).row()
        // The checkbox state is synced from the field, so a form built with color true would start
        // checked.
        colorCheckBox.isChecked = color
        add(Label("MultiForm: ", SMALL_SIZE_STYLE)).left()
        add(multiformCheckBox)
                .right()
                .spaceBottom(BaseScreen.WIDGET_ROW_SPACE / 8).row()
        multiformCheckBox.isChecked = multiform
        add(Label("All types of symmetries: ", SMALL_SIZE_STYLE)).left()
        add(allSymmetriesCheckBox)
                .right()
                .spaceBottom(BaseScreen.WIDGET_ROW_SPACE / 8).row()
        // Initialised from multiform, which is false at this point, so the box starts unchecked.
        allSymmetriesCheckBox.isChecked = multiform

        add(Label("Insideout board: ", SMALL_SIZE_STYLE)).left()
        add(insideoutBoardCheckBox)
                .right()
                .spaceBottom(BaseScreen.WIDGET_ROW_SPACE / 8).row()
        // Likewise starts unchecked, so CLASSIC mode and BoardGenerator are used unless the user
        // ticks it.
        insideoutBoardCheckBox.isChecked = multiform

        add(Label("Number of boards: ", SMALL_SIZE_STYLE)).left()
        add(numberOfBoardsArea)
                .right()
                .spaceBottom(BaseScreen.WIDGET_ROW_SPACE / 8).row()

        add(Label("Step min: ", SMALL_SIZE_STYLE)).left()
        add(stepMinArea)
                .right()
                .spaceBottom(BaseScreen.WIDGET_ROW_SPACE / 8).row()
        add(Label("Step max: ", SMALL_SIZE_STYLE)).left()
        add(stepMaxArea)
                .right()
                .spaceBottom(BaseScreen.WIDGET_ROW_SPACE / 8).row()
        add(TextButton("GENERATE", buttonStyle).apply {
            addListener(object : ClickListener() {
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    super.clicked(event, x, y)
                    // Fields are read trimmed. A blank field, or one that is not a number, keeps
                    // the previous value, so the defaults apply until a number is typed.
                    sizeX = sizeXArea.text.trim().toIntOrNull() ?: sizeX
                    sizeY = sizeYArea.text.trim().toIntOrNull() ?: sizeY
                    numberOfSymmetries = numberOfSymmetriesArea.text.trim().toIntOrNull() ?: numberOfSymmetries
                    numberOfBoards = numberOfBoardsArea.text.trim().toIntOrNull() ?: numberOfBoards
                    // The qualifier is needed because inside the TextButton apply block a bare
                    // color would resolve to the button's own Actor color.
                    this@LevelParameterWidget.color = colorCheckBox.isChecked
                    multiform = multiformCheckBox.isChecked
                    // Parsed as a float, so an entry such as "0.35" is accepted, while "abc"
                    // leaves the previous 0.2 in place.
                    loadFactor = loadFactorArea.text.trim().toFloatOrNull() ?: loadFactor
                    allSymmetryTypes = allSymmetriesCheckBox.isChecked
                    stepMin = stepMinArea.text.trim().toIntOrNull() ?: stepMin
                    stepMax = stepMaxArea.text.trim().toIntOrNull() ?: stepMax

                    // The chapter is fixed to ONE; the remaining values come straight from the
                    // fields just parsed.
                    val params = LevelParams(
                            Chapters.ONE,
                            sizeX,
                            sizeY,
                            loadFactor,
                            multiform,
                            this@LevelParameterWidget.color,
                            numberOfSymmetries,
                            if (allSymmetryTypes) {
                                Symmetry.Type.values()
                            } else {
                                arrayOf(Symmetry.Type.MIRROR)
                            },
                            stepsFrom = stepMin,
                            stepTo = stepMax,
                            gameMode = if (insideoutBoardCheckBox.isChecked) {
                                GameMode.INSIDE_OUT
                            } else {
                                GameMode.CLASSIC
                            }
                    )

                    // Each of the numberOfBoards entries is an independent generate call with the
                    // same params, so a count of 30 gives 30 separate board arrays. A count of
                    // zero gives an empty array, and a negative count makes the Array constructor
                    // throw.
                    generated = if (insideoutBoardCheckBox.isChecked) {
                        Array(numberOfBoards) { InsideoutBoardGenerator.generate(params) }
                    } else {
                        Array(numberOfBoards) { BoardGenerator.generate(params) }
                    }
                    // The parent is captured before clear(), because clearing removes this widget
                    // from its parent and its parent reference would be lost.
                    val scene = parent
                    scene.clear()
                    // The listing receives the same params that produced the boards, along with
                    // the boards themselves.
                    scene.addActor(BoardListing(generated, params))
                }

            })
        })
    }

    companion object {
        /**
         * These styles are shared by every instance and use a fixed size of 30, unlike
         * buttonStyle, which scales with the world width.
         */
        val SMALL_SIZE_STYLE = Label.LabelStyle(UI.font(30), Color.WHITE)
        val FONT = UI.font(30)
    }
}
