/*
 * Draws one clickable board cell as a scene2d Actor and advances its value on taps. The value
 * chooses the shape, the color or both, and the value setter recomputes color from the current
 * colors scheme. draw layers three things in order: a faint square background, the tinted shape
 * with an optional rune, and a lock overlay. The overlay is shown only while an inactive tile's
 * 0.75-second lock flash runs. The skin and scheme can be swapped later through updateSkin.
 */
package com.lanmerel.symmetry.stage.game

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.lanmerel.symmetry.stage.asset.Assets
import com.lanmerel.symmetry.stage.game.energy.EnchantmentManager
import com.lanmerel.symmetry.util.Sounds

/**
 * The default skin and colors take the first entry of the EnchantmentManager maps, so those maps
 * must be non-empty or first() throws.
 */
class Tile(value: Int,
           var type: Type,
           var active: Boolean,
           var skin: TileSkin = EnchantmentManager.tileSkins.values.first(),
           var colors: TileColorScheme = EnchantmentManager.colors.values.first()) : Actor() {

    /**
     * maxValue caps the tap cycle. MULTIFORM cycles through the five shape values, COLOR through
     * three colors, and SIMPLE only toggles between 0 and 1.
     */
    enum class Type(val maxValue: Int) { MULTIFORM(5), COLOR(3), SIMPLE(1) }

    companion object {
        private val lockedTexture = TextureRegionDrawable(Assets.findRegion("unlock_chapters"))

        /**
         * Keys are tile values: 1 is the square and 2–5 are the triangle shapes drawn by non-COLOR
         * tiles.
         */
        private val flatTileMap = mapOf(
            1 to TextureRegionDrawable(Assets.findRegion("square")),
            2 to TextureRegionDrawable(Assets.findRegion("triangle_one")),
            3 to TextureRegionDrawable(Assets.findRegion("triangle_two")),
            4 to TextureRegionDrawable(Assets.findRegion("triangle_three")),
            5 to TextureRegionDrawable(Assets.findRegion("triangle_four"))
        )

        private val volumedTileMap = mapOf(
            1 to TextureRegionDrawable(Assets.findRegion("square_v")),
            2 to TextureRegionDrawable(Assets.findRegion("triangle_one_v")),
            3 to TextureRegionDrawable(Assets.findRegion("triangle_two_v")),
            4 to TextureRegionDrawable(Assets.findRegion("triangle_three_v")),
            5 to TextureRegionDrawable(Assets.findRegion("triangle_four_v"))
        )

        /**
         * There are runes only for values 1–3. Other values find no entry and draw nothing.
         */
        private val runeMap = mapOf(
            1 to TextureRegionDrawable(Assets.findRegion("rune_one")),
            2 to TextureRegionDrawable(Assets.findRegion("rune_two")),
            3 to TextureRegionDrawable(Assets.findRegion("rune_three"))
        )

        private val BACK_COLOR = Color(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, 0.15f)
        private val LOCKED_COLOR = Color(Color.BLACK.r, Color.BLACK.g, Color.BLACK.b, 0.4f)
    }

    // 0 - пустое поле, 1 - основной цвет, 2 - первая стадия, 3 - вторая стадия, 4 - третья стадия
    var value = 0
        set(value) {
            field = value
            color = changeColor()
        }

    /**
     * This flag is true only during the lock flash started by tap. While it is true, runes are
     * hidden and the lock can be drawn.
     */
    var lockedActive = false

    /**
     * The constructor value goes through the setter, so color matches the value from the start.
     */
    init {
        this.value = value
        if (value > 0) color = changeColor()
    }

    override fun draw(batch: Batch, parentAlpha: Float) {
        // The batch color is copied here and restored at the end, so actors drawn afterward keep
        // the caller's tint.
        val oldBatchColor = batch.color.cpy()

        //Вывод фона
        batch.color = BACK_COLOR
        // The background square is drawn for every tile, including empty ones (value 0).
        flatTileMap[1]?.draw(batch, x, y, width, height)

        //Вывод цвета плитки
        if (this.value > 0) {
            batch.color = color
            // COLOR tiles always draw the square, and their value picks the color and the rune.
            // Other types use the value to pick the shape: for example, MULTIFORM value 3 draws
            // triangle_two.
            when (type) {
                Type.COLOR -> {
                    val tileMap = if (skin.volume) volumedTileMap else flatTileMap
                    tileMap[1]?.draw(batch, x, y, width, height)
                    if (skin.rune && !lockedActive) runeMap[value]?.draw(batch, x, y, width, height)
                }
                else -> {
                    val tileMap = if (skin.volume) volumedTileMap else flatTileMap
                    tileMap[value]?.draw(batch, x, y, width, height)
                    if (value == 1 && skin.rune && !lockedActive) runeMap[value]?.draw(batch, x, y, width, height)
                }
            }
        }

        //Закрашивание если нельзя сделать ход
        if (lockedActive && !active) {
            batch.color = LOCKED_COLOR
            lockedTexture.draw(batch, x + width * 0.15f, y + height * 0.15f, width * 0.7f, height * 0.7f)
        }

        //Возвращение исходного цвета
        batch.color = oldBatchColor
    }

    //Блокировка нажатия на плитку

    fun tap(force: Boolean = false) {
        //Если не активна - показать замок
        if (!active && !force) {

            // This check stops repeated taps during a flash from stacking more lock sequences.
            if (!lockedActive) {
                addAction(
                    Actions.sequence(
                        Actions.run(Runnable { lockedActive = true }),
                        Actions.delay(0.75f),
                        Actions.run(Runnable { lockedActive = false })
                    )
                )
            }

            return
        }

        //Если активна - увеличить значение
        if (value == 0) value = 1
        else value = getNextTileValue(value)
        if (value > 0) color = changeColor()
    }

    /**
     * COLOR tiles take colors[value], or white when the key is missing. Other types stay white at
     * value 1, and all their triangles share colors[4]. The result is a new Color built from that
     * base.
     */
    private fun changeColor(): Color {
        val baseColor = when(type) {
            Type.COLOR -> colors.colors[value] ?: Color.WHITE
            else -> if (value > 1) colors.colors[4] else Color.WHITE
        }
        return Color(baseColor)
    }

    /**
     * Inactive tiles ignore reset unless forced. The tile vibrates for 50 ms when vibration is
     * enabled.
     */
    fun reset(force: Boolean = false) {
        if (!active && !force) return
        if (Sounds.vibrationEnabled()) Gdx.input.vibrate(50)
        value = 0
    }

    private fun getNextTileValue(current: Int): Int {
        // SIMPLE tiles always return 0 here, so their taps alternate between 1 and 0.
        if (type != Type.MULTIFORM && type != Type.COLOR) return 0
        val incValue = current + 1
        // When the value passes maxValue it wraps to 0. For COLOR this gives 1→2→3→0.
        return if (incValue <= type.maxValue) incValue else 0
    }

    /**
     * Color is recomputed because the scheme changed. The skin only affects draw.
     */
    fun updateSkin(tileSkin: TileSkin, colorScheme: TileColorScheme) {
        skin = tileSkin
        colors = colorScheme
        color = changeColor()
    }
}
