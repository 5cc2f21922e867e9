// Stand-in for libGDX's Android backend (com.badlogic.gdx.backends.android). The served backend
// needs a device's EGL and dies under Robolectric, so this Activity hands the game to libGDX's
// headless backend instead, with a phone-sized screen and a renderer stand-in that draws nothing.
// Where the device behaves otherwise than the headless backend it behaves like the device: asset
// folders list in name order, openURI starts an ACTION_VIEW intent, and the activity's pause,
// resume and destroy reach the game and its lifecycle listeners.
package com.badlogic.gdx.backends.android

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.badlogic.gdx.ApplicationListener
import com.badlogic.gdx.Files
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.backends.headless.HeadlessApplication
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration
import com.badlogic.gdx.backends.headless.HeadlessNet
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.GL20
import java.io.File
import java.lang.reflect.Proxy
import java.nio.IntBuffer
import java.util.concurrent.atomic.AtomicInteger

class AndroidApplicationConfiguration

open class AndroidApplication : Activity() {
    private var host: Host? = null
    private var firstResume = true

    fun initialize(listener: ApplicationListener, config: AndroidApplicationConfiguration) {
        host = Host(listener, this)
    }

    override fun onPause() {
        host?.forward { it.pause() }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // As on the device, the first resume belongs to the start and is not passed on.
        if (firstResume) firstResume = false else host?.forward { it.resume() }
    }

    override fun onDestroy() {
        host?.exit()
        super.onDestroy()
    }

    private class Host(private val game: ApplicationListener, activity: Activity) :
        HeadlessApplication(Phone(game, activity), HeadlessApplicationConfiguration()) {

        fun forward(event: (com.badlogic.gdx.LifecycleListener) -> Unit) = postRunnable {
            synchronized(lifecycleListeners) { lifecycleListeners.forEach(event) }
            event(object : com.badlogic.gdx.LifecycleListener {
                override fun pause() = game.pause()
                override fun resume() = game.resume()
                override fun dispose() = game.dispose()
            })
        }
    }

    /** Sets up the device-like screen, renderer, files and net before the game is created. */
    private class Phone(private val game: ApplicationListener, private val activity: Activity) :
        ApplicationListener by game {
        override fun create() {
            val loop = Gdx.graphics
            Gdx.graphics = object : MockGraphics() {
                override fun getWidth() = WIDTH
                override fun getHeight() = HEIGHT
                override fun getBackBufferWidth() = WIDTH
                override fun getBackBufferHeight() = HEIGHT
                override fun getDeltaTime() = loop.deltaTime
                override fun getFrameId() = loop.frameId
                override fun getGL20() = Gdx.gl20
            }
            Gdx.gl20 = renderer()
            Gdx.gl = Gdx.gl20
            Gdx.files = NameOrderFiles(Gdx.files)
            Gdx.net = object : HeadlessNet(HeadlessApplicationConfiguration()) {
                override fun openURI(URI: String): Boolean {
                    activity.runOnUiThread { activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(URI))) }
                    return true
                }
            }
            game.create()
        }
    }

    private class NameOrderFiles(private val files: Files) : Files by files {
        override fun internal(path: String): FileHandle = NameOrderHandle(File(path))
        override fun getFileHandle(path: String, type: Files.FileType): FileHandle =
            if (type == Files.FileType.Internal) internal(path) else files.getFileHandle(path, type)
    }

    private class NameOrderHandle(file: File) : FileHandle(file, Files.FileType.Internal) {
        override fun child(name: String): FileHandle = NameOrderHandle(File(file, name))
        override fun parent(): FileHandle = NameOrderHandle(file.parentFile ?: File(""))
        override fun list(): Array<FileHandle> = super.list().sortedBy { it.name() }.toTypedArray()
    }

    companion object {
        const val WIDTH = 720
        const val HEIGHT = 1280

        /** Answers every GL call without drawing: fresh ids, success flags and status 1. */
        private fun renderer(): GL20 {
            val ids = AtomicInteger()
            return Proxy.newProxyInstance(GL20::class.java.classLoader, arrayOf(GL20::class.java)) { _, method, args ->
                args?.filterIsInstance<IntBuffer>()?.forEach { it.put(it.position(), 1) }
                when (method.returnType) {
                    Int::class.javaPrimitiveType -> ids.incrementAndGet()
                    Boolean::class.javaPrimitiveType -> true
                    String::class.java -> "gl"
                    else -> null
                }
            } as GL20
        }
    }
}
