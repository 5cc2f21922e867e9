/*
 * Builds and caches the fonts and scene2d styles used for labels, buttons and sliders. Every font
 * comes from one FreeType generator and is cached by pixel size, so styles asking for the same
 * size share one BitmapFont. Sizes are written for a 1080-wide reference, scaled by
 * BaseScreen.GAME_WORLD_WIDTH, and made larger when isPhoneAspectRatio reports a tall screen.
 * Label styles are fixed once when the object initializes, while the button style getters build a
 * new style object on every call.
 */
package com.lanmerel.symmetry.stage.ui

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator
import com.badlogic.gdx.scenes.scene2d.ui.Button
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle
import com.badlogic.gdx.scenes.scene2d.ui.Slider
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.Drawable
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.lanmerel.symmetry.stage.asset.Assets
import com.lanmerel.symmetry.stage.screen.BaseScreen

object UI {

    private const val MAIN_FONT = "font/PTRoot.ttf"
    /**
     * Keyed by pixel size and filled lazily by font().
     */
    private val fonts = HashMap<Int, BitmapFont>()
    /**
     * Declared above the style vals because Kotlin initializes properties in order, and those vals
     * call font() during object initialization; moved below them, fonts and generator would still
     * be null.
     */
    internal val generator = FreeTypeFontGenerator(Gdx.files.internal(MAIN_FONT))

    /**
     * Multiplying before dividing keeps the integer truncation to one step: with GAME_WORLD_WIDTH
     * 720 the phone size is 36000/1080 = 33 and the other is 28800/1080 = 26.
     */
    val SMALL_SIZE_STYLE =
            if (isPhoneAspectRatio())
                LabelStyle(font(BaseScreen.GAME_WORLD_WIDTH * 50 / 1080), Color.WHITE)
            else
                LabelStyle(font(BaseScreen.GAME_WORLD_WIDTH * 40 / 1080), Color.WHITE)
    val SMALL_GRAY_SIZE_STYLE =
            if (isPhoneAspectRatio())
                LabelStyle(font(BaseScreen.GAME_WORLD_WIDTH * 30 / 1080), Color.LIGHT_GRAY)
            else
                LabelStyle(font(BaseScreen.GAME_WORLD_WIDTH * 20 / 1080), Color.LIGHT_GRAY)
    val MID_GRAY_SIZE_STYLE =
            if (isPhoneAspectRatio())
                LabelStyle(font(BaseScreen.GAME_WORLD_WIDTH * 40 / 1080), Color.LIGHT_GRAY)
            else
                LabelStyle(font(BaseScreen.GAME_WORLD_WIDTH * 30 / 1080), Color.LIGHT_GRAY)
    val MID_SIZE_STYLE =
            if (isPhoneAspectRatio())
                LabelStyle(font(BaseScreen.GAME_WORLD_WIDTH * 65 / 1080), Color.WHITE)
            else
                LabelStyle(font(BaseScreen.GAME_WORLD_WIDTH * 50 / 1080), Color.WHITE)
    val BIG_STYLE =
            if (isPhoneAspectRatio())
                LabelStyle(font(BaseScreen.GAME_WORLD_WIDTH * 100 / 1080), Color.WHITE)
            else
                LabelStyle(font(BaseScreen.GAME_WORLD_WIDTH * 80 / 1080), Color.WHITE)
    val HEADER_STYLE =
            if (isPhoneAspectRatio())
                LabelStyle(font(BaseScreen.GAME_WORLD_WIDTH * 130 / 1080), Color.WHITE)
            else
                LabelStyle(font(BaseScreen.GAME_WORLD_WIDTH * 100 / 1080), Color.WHITE)
    val STATE_STYLE =
            if (isPhoneAspectRatio())
                LabelStyle(font(BaseScreen.GAME_WORLD_WIDTH * 70 / 1080), Color.WHITE)
            else
                LabelStyle(font(BaseScreen.GAME_WORLD_WIDTH * 55 / 1080), Color.WHITE)
    /**
     * The only label style that uses the same size whatever the aspect ratio.
     */
    val FRAMERATE_SIZE_STYLE = LabelStyle(font(BaseScreen.GAME_WORLD_WIDTH * 65 / 1080), Color.RED)

    fun font(size: Int): BitmapFont {
        // Generates a font only on a cache miss. The same size always returns the same instance,
        // so changing that font affects every style built with that size.
        return fonts.getOrPut(size) {
            val fontParams = FreeTypeFontGenerator.FreeTypeFontParameter().apply {
                borderWidth = 1f
                borderColor = Color.BLACK
                // Only glyphs in this charset string are rendered into the font.
                characters = LanguageUtils.get("charset")
                magFilter = Texture.TextureFilter.Nearest
                minFilter = Texture.TextureFilter.Nearest
                genMipMaps = true
                this.size = size
            }
            generator.generateFont(fontParams)
        }
    }

    /**
     * Image-only style: the drawables are up and down, and the null leaves the checked state
     * without a drawable.
     */
    fun getButtonStyle(normal: String, hovered: String): Button.ButtonStyle
            = Button.ButtonStyle(
            TextureRegionDrawable(Assets.findRegion(normal)),
            TextureRegionDrawable(Assets.findRegion(hovered)),
            null)

    fun getButtonStyle(normal: String, hovered: String, color: Color, fontSize: Int = 70): TextButton.TextButtonStyle {
        // On non-phone screens the reference size drops by 15 before scaling, so the default 70
        // becomes 55, the same as buttonStyle.
        val textSize = if (isPhoneAspectRatio()) fontSize else fontSize - 15

        return TextButton.TextButtonStyle().apply {
            font = font(BaseScreen.GAME_WORLD_WIDTH * textSize / 1080)
            up = TextureRegionDrawable(Assets.findRegion(normal))
            down = TextureRegionDrawable(Assets.findRegion(hovered))
            fontColor = color
        }
    }

    /**
     * Each access returns a new style object, but the font inside it comes from the shared cache.
     */
    val buttonStyle: TextButton.TextButtonStyle get() {
        val size = if (isPhoneAspectRatio()) 70 else 55
        return TextButton.TextButtonStyle().apply {
            font = font(BaseScreen.GAME_WORLD_WIDTH * size / 1080)
            fontColor = Color.WHITE
        }
    }

    val smallButtonStyle: TextButton.TextButtonStyle get() {
        val size = if (isPhoneAspectRatio()) 50 else 40
        return TextButton.TextButtonStyle().apply {
            font = font(BaseScreen.GAME_WORLD_WIDTH * size / 1080)
            fontColor = Color.WHITE
        }
    }
    
    fun getSettingButtonStyle(): TextButton.TextButtonStyle {
        val size = if (isPhoneAspectRatio()) 45 else 30
        return TextButton.TextButtonStyle().apply {
            font = font(BaseScreen.GAME_WORLD_WIDTH * size / 1080)
            fontColor = Color.WHITE
        }
    }

    val bigButtonStyle: TextButton.TextButtonStyle get() {
        val size = if (isPhoneAspectRatio()) 100 else 70
        return TextButton.TextButtonStyle().apply {
            font = font(BaseScreen.GAME_WORLD_WIDTH * size / 1080)
            fontColor = Color.WHITE
        }
    }

    val midTextStyle get() = MID_SIZE_STYLE

    val midGrayTextStyle get() = MID_GRAY_SIZE_STYLE

    fun getStateTextStyle() = STATE_STYLE

    val smallTextStyle get() = SMALL_SIZE_STYLE

    val smallGrayTextStyle get() = SMALL_GRAY_SIZE_STYLE

    /**
     * All dimensions follow widgetRowSpace: at 100 the track is 100 wide and 30 tall, and the knob
     * is 60 by 60.
     */
    fun getSliderStyle(knob: Drawable, widgetRowSpace: Float): Slider.SliderStyle {
        return Slider.SliderStyle().apply {
            background = TextureRegionDrawable(Assets.findRegion("slider_back")).apply {
                minHeight = widgetRowSpace * 0.3f
                minWidth = widgetRowSpace * 1f
            }
            // The passed drawable is changed in place, so the caller's knob keeps these minimum
            // sizes.
            this.knob = knob.apply {
                minHeight = widgetRowSpace * 0.6f
                minWidth = widgetRowSpace * 0.6f
            }
        }
    }

    val bigStyle: LabelStyle get() {
        return BIG_STYLE
    }

    fun getHeaderStyle() = HEADER_STYLE

    /**
     * Height over width: a 1080x1920 portrait screen gives 1.78 and counts as phone, while
     * 1920x1080 gives 0.56. It is read on each call, but the label styles above keep whatever
     * result held at initialization.
     */
    fun isPhoneAspectRatio() = Gdx.graphics.height / Gdx.graphics.width.toFloat() >= 1.6f
}
