/*
 * Loads one I18NBundle from the internal localization/bundle files when the object is first used,
 * and returns UI strings by key.
 */
package com.lanmerel.symmetry.stage.ui

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.utils.I18NBundle
import java.util.Locale

object LanguageUtils {

    private val bundle: I18NBundle

    init {
        val defaultLocale = Locale.getDefault()
        // Only English and Russian are bundled; anything else falls back to English
        val locale =
            if (defaultLocale.language != "en" && defaultLocale.language != "ru")
                Locale.ENGLISH
            else
                defaultLocale
        bundle = I18NBundle.createBundle(Gdx.files.internal("localization/bundle"), locale)
    }

    /**
     * The operator lets callers write LanguageUtils[key]; the lookup goes straight to the bundle.
     */
    operator fun get(key: String): String = bundle.get(key)

}
