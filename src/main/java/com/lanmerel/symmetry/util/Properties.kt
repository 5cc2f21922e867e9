/*
 * Reads key/value pairs from property/application.properties once, when the object is first used.
 * If reading fails for any reason, it sets install_mode to debug.
 */
package com.lanmerel.symmetry.util

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.utils.ObjectMap
import com.badlogic.gdx.utils.PropertiesUtils

object Properties {
    val props: ObjectMap<String, String> = ObjectMap()

    init {
        try {
            Gdx.files.internal("property/application.properties").reader().use { reader ->
                PropertiesUtils.load(props, reader)
            }
        } catch (e: Exception) {
            props.put("install_mode", "debug")  //If failed -> run on debug
            e.printStackTrace()
        }

    }


    operator fun get(key: String): String = props.get(key)

    /**
     * True only when install_mode is exactly debug.
     */
    fun debug_install(): Boolean = get("install_mode") == "debug"
}
