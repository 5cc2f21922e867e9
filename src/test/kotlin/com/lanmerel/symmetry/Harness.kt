package com.lanmerel.symmetry

import android.app.Activity
import android.os.Looper
import com.badlogic.gdx.Game
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.lanmerel.symmetry.stage.screen.BaseScreen
import com.lanmerel.symmetry.stage.screen.ScreenManager
import com.lanmerel.symmetry.stage.screen.mainmenu.MainMenuScreen
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Boots the game as Android does (the launch intent's activity) on the headless stand-in, and
 * drives it from the test thread: code on the game thread, waits, actor look-ups and clicks
 * through the stage.
 */
object Harness {
    /** Preferences start empty: the headless backend keeps them under a fresh user.home. */
    fun freshHome() {
        stopRunning()
        val home = Files.createTempDirectory(File("..").canonicalFile.toPath(), "home")
        System.setProperty("user.home", home.toString())
    }

    private var booted = false
    lateinit var launcher: ActivityController<AndroidLauncher>

    /** Once a JVM: the game's Kotlin objects keep their state, and preferences, while it lives. */
    fun boot(): AndroidLauncher {
        check(!booted) { "one game a test class" }
        booted = true
        freshHome()
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        launcher = Robolectric.buildActivity(AndroidLauncher::class.java, intent).setup()
        val activity = launcher.get()
        waitUntil(60.0) { screen() is MainMenuScreen && buttonOrNull("PLAY") != null }
        return activity
    }

    /** For test classes whose tests share one game and leave each other's state alone. */
    fun bootOnce() {
        if (!booted) boot()
    }

    fun <A : Activity> start(type: Class<A>): A {
        freshHome()
        return Robolectric.buildActivity(type).setup().get()
    }

    private fun gameThreadAlive() = Thread.getAllStackTraces().keys.any { it.name == "HeadlessApplication" && it.isAlive }

    /** A game left running by an earlier test of the class would share the screens' batch. */
    private fun stopRunning() {
        Gdx.app?.exit()
        val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20)
        while (gameThreadAlive()) {
            check(System.nanoTime() < end) { "the previous game did not stop" }
            Thread.sleep(20)
        }
    }

    val game: Game
        get() = ScreenManager::class.java.getDeclaredField("game").let {
            it.isAccessible = true
            it.get(ScreenManager) as Game
        }

    fun screen(): BaseScreen? = game.screen as BaseScreen?

    fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the block on the game thread, idling Android's main looper while it waits. */
    @Suppress("UNCHECKED_CAST")
    fun <T> onGame(block: () -> T): T {
        if (Thread.currentThread().name == "HeadlessApplication") return block()
        val done = CountDownLatch(1)
        var result: Any? = null
        var error: Throwable? = null
        Gdx.app.postRunnable {
            try {
                result = block()
            } catch (t: Throwable) {
                error = t
            } finally {
                done.countDown()
            }
        }
        val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60)
        while (!done.await(10, TimeUnit.MILLISECONDS)) {
            idleMain()
            check(System.nanoTime() < end) { "the game thread did not answer" }
            check(gameThreadAlive()) { "the game thread died" }
        }
        error?.let { throw it }
        return result as T
    }

    fun waitUntil(seconds: Double = 20.0, condition: () -> Boolean) {
        val end = System.nanoTime() + (seconds * 1e9).toLong()
        while (!onGame(condition)) {
            check(System.nanoTime() < end) { "condition not met in $seconds s" }
            Thread.sleep(20)
        }
    }

    /** Lets game time pass: the headless loop advances its frames in real time. */
    fun pass(seconds: Double) {
        val end = System.nanoTime() + (seconds * 1e9).toLong()
        while (System.nanoTime() < end) {
            idleMain()
            Thread.sleep(20)
        }
        onGame { }
    }

    fun actors(): List<Actor> {
        val all = mutableListOf<Actor>()
        fun walk(actor: Actor) {
            all += actor
            if (actor is Group) actor.children.forEach { walk(it) }
        }
        screen()?.root?.let { walk(it) }
        return all
    }

    fun shown(actor: Actor): Boolean {
        var a: Actor? = actor
        while (a != null) {
            if (!a.isVisible) return false
            a = a.parent
        }
        return actor.stage != null
    }

    inline fun <reified T : Actor> all(crossinline test: (T) -> Boolean = { true }): List<T> =
        onGame { actors().filterIsInstance<T>().filter { shown(it) && test(it) } }

    inline fun <reified T : Actor> find(crossinline test: (T) -> Boolean = { true }): T =
        all(test).firstOrNull() ?: throw AssertionError("no ${T::class.simpleName} on the stage")

    fun buttonOrNull(text: String): TextButton? =
        actors().filterIsInstance<TextButton>().firstOrNull { shown(it) && it.text.toString() == text }

    fun button(text: String): TextButton = find { it.text.toString() == text }

    fun label(text: String): Label = find { it.text.toString() == text }

    fun hasLabel(text: String): Boolean = all<Label> { it.text.toString() == text }.isNotEmpty()

    /** Scrolls every scroll pane that holds the actor until it is in view, as a finger would. */
    fun reveal(actor: Actor) = onGame {
        var parent = actor.parent
        while (parent != null) {
            if (parent is ScrollPane) {
                parent.validate()
                val at = actor.localToActorCoordinates(parent.actor, Vector2(0f, 0f))
                parent.scrollTo(at.x, at.y, actor.width, actor.height)
                parent.updateVisualScroll()
                parent.validate()
            }
            parent = parent.parent
        }
    }

    /** A tap at the actor's centre, through the stage as a finger would give it. */
    fun click(actor: Actor) {
        onGame { } // one frame drawn since the last change, so the layout is in place
        onGame {
            val stage = actor.stage ?: throw AssertionError("$actor is not on the stage")
            val centre = actor.localToStageCoordinates(Vector2(actor.width / 2, actor.height / 2))
            val hit = stage.hit(centre.x, centre.y, true)
            if (hit == null || (hit != actor && !hit.isDescendantOf(actor))) throw AssertionError("$hit covers $actor")
            val point = stage.stageToScreenCoordinates(centre)
            if (!stage.touchDown(point.x.toInt(), point.y.toInt(), 0, 0)) throw AssertionError("$actor is off the screen")
            stage.touchUp(point.x.toInt(), point.y.toInt(), 0, 0)
        }
        idleMain()
    }
}
