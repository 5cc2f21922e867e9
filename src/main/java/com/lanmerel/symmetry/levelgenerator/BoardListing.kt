/*
 * Builds the level generator's result screen: a scroll pane with one BoardListingItem row per
 * generated pair, above a form for saving. The SAVE listener reads the three text fields only when
 * it is clicked, so whatever they hold at that moment is what gets written. Checked items are
 * written in list order, with numbers running on from the first number.
 */
package com.lanmerel.symmetry.levelgenerator

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.ui.TextField
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.lanmerel.symmetry.stage.asset.Assets
import com.lanmerel.symmetry.stage.game.Board
import com.lanmerel.symmetry.stage.game.level.LevelParams

/**
 * Scrolling list of the generated start/result pairs, and a row that writes the selected ones as
 * level files numbered from the first number, e.g. chapter "cone/classic", section "BEGINNER".
 */
class BoardListing(generated: Array<Array<Board>>, params: LevelParams) : Table() {
    /**
     * Each inner array gives its start board at index 0 and its result at index 1; any boards
     * after those two are not used.
     */
    val items = generated.map { BoardListingItem(it[0], it[1], params) }
    val chapterArea = field("cone/classic")
    val sectionArea = field("BEGINNER")
    val firstNumberArea = field("1")

    init {
        // The table fills its parent, so the scroll pane gets all the height the save row leaves.
        setFillParent(true)
        val list = Table()
        // Boards are groups with no preferred size: each row is made as tall as its boards.
        items.forEach { list.add(it).expandX().fillX().height(it.start.getPixelSizeY().toFloat()).spaceBottom(20f).row() }
        // expand and fill give the list every bit of spare space; row() puts the save form beneath
        // it.
        add(ScrollPane(list)).expand().fill().row()

        val saveRow = Table()
        saveRow.add(Label("Chapter: ", LevelParameterWidget.SMALL_SIZE_STYLE)).left()
        saveRow.add(chapterArea).width(300f).row()
        saveRow.add(Label("Section: ", LevelParameterWidget.SMALL_SIZE_STYLE)).left()
        saveRow.add(sectionArea).width(300f).row()
        saveRow.add(Label("First number: ", LevelParameterWidget.SMALL_SIZE_STYLE)).left()
        saveRow.add(firstNumberArea).width(300f).row()
        saveRow.add(TextButton("SAVE", TextButton.TextButtonStyle().apply {
            font = LevelParameterWidget.FONT
            fontColor = Color.WHITE
        }).apply {
            addListener(object : ClickListener() {
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    // If the first number does not parse as an integer after trimming, e.g. blank
                    // or "1a", the click does nothing; " 3 " parses as 3.
                    var number = firstNumberArea.text.trim().toIntOrNull() ?: return
                    // number++ passes the current value and then increments it: with first number
                    // 4 and three items checked, they are written as 4, 5 and 6. Unchecked items
                    // use no number. Chapter and section text are passed without trimming.
                    items.filter { it.selected.isChecked }.forEach {
                        it.writeLevel(number++, chapterArea.text, sectionArea.text)
                    }
                }
            })
        }).colspan(2)
        add(saveRow)
    }

    /**
     * All three fields share one style: the shared font in white, no cursor or selection drawable
     * (the two nulls), and the slider background behind the text.
     */
    private fun field(text: String) = TextField(text, TextField.TextFieldStyle(LevelParameterWidget.FONT,
        Color.WHITE, null, null, TextureRegionDrawable(Assets.findRegion("slider_back"))))
}
