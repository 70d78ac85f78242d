package app.taltavan

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import app.taltavan.common.utils.sharedpref.SharedPref
import app.taltavan.ui.SplashActivity
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import stub.server.AppServer

/**
 * Runs the server stand-in on a free loopback port for one test and points the app at it.
 */
class ServerRule : ExternalResource() {
    lateinit var server: AppServer
    lateinit var splash: SplashActivity

    val app: App get() = RuntimeEnvironment.getApplication() as App

    override fun before() {
        server = AppServer(0).start()
        SharedPref.setString(app, "BASE_URL", server.baseUrl())
    }

    override fun after() {
        // Screens left open would keep their snackbars in Material's SnackbarManager, one per
        // process, and their replies could still arrive in the next test.
        screens.forEach { it.pause().stop().destroy() }
        screens.clear()
        shadowOf(Looper.getMainLooper()).idle()
        server.stop()
        App.countryList.clear()
        App.currencies = emptyList()
    }

    /** Starts the app at its launcher and returns the screen the launcher opens. */
    fun startApp(): Intent {
        splash = launch(SplashActivity::class.java, Intent()).get()
        waitUntil { shadowOf(splash).peekNextStartedActivity() != null }
        return shadowOf(splash).nextStartedActivity
    }

    /** Signs [identity] in on the server and stores the session as the login screen does. */
    fun signIn(identity: String, role: String = "USER"): String {
        val token = server.createSession(identity)
        SharedPref.setString(app, "AUTH_TOKEN", token)
        SharedPref.setString(app, "USER_ROLE", role)
        return token
    }
}

/** The screens a test opened; [ServerRule] closes them when the test ends. */
private val screens = mutableListOf<ActivityController<*>>()

fun <T : Activity> launch(type: Class<T>, intent: Intent): ActivityController<T> =
    Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().also { screens += it }

/** Runs the main looper until [condition] holds (server replies arrive on other threads). */
fun waitUntil(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in time")
        Thread.sleep(10)
    }
}

fun latestToast(): String? = ShadowToast.getTextOfLatestToast()

/** The texts of the visible TextViews under [view], in layout order. */
fun visibleTexts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
    view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
    else -> emptyList()
}
