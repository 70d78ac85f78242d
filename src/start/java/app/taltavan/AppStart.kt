package app.taltavan

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The host's part of the start command (see README): runs the server stand-in, starts the app at
 * its launcher under Robolectric, follows it to the screen it settles on, prints that activity and
 * its visible texts, and draws the screen to target/start/<activity>.png. Not one of the tests.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppStart {
    @get:Rule
    val serverRule = ServerRule()

    @Test
    fun start() {
        val next = serverRule.startApp()
        val activity = launch(Class.forName(next.component!!.className).asSubclass(android.app.Activity::class.java), next).get()
        val settle = System.currentTimeMillis() + 2000
        waitUntil { System.currentTimeMillis() > settle }

        val root = activity.window.decorView
        println("Showing: ${activity.javaClass.name}")
        visibleTexts(root).forEach { println("  $it") }

        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/start/${activity.javaClass.simpleName}.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: ${file.absolutePath}")
    }
}
