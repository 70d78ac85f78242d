/*
 * Robolectric tests of the splash screen against the local server that ServerRule runs. Each test
 * sets server settings or a stored session through the rule, starts the app, and checks which
 * activity the splash opens next, plus what it saved in SharedPref, App and the local database.
 * JUnit makes a new ServerRule for each test, so settings and sessions do not carry from one test
 * to the next.
 */
package app.taltavan.ui

import app.taltavan.App
import app.taltavan.R
import app.taltavan.ServerRule
import app.taltavan.common.utils.sharedpref.SharedPref
import app.taltavan.ui.home.HomeActivity
import app.taltavan.ui.home.StreamerHomeActivity
import app.taltavan.ui.login.LoginActivity
import app.taltavan.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    @get:Rule
    val rule = ServerRule()

    @Test
    fun startsAtLoginWithTheServersSettingsStored() {
        // IS_LIVE is turned on so the stored value can be told apart from a default: the splash
        // must save it as true.
        rule.server.settings()["IS_LIVE"] = true

        // startApp returns the intent the splash started, and its component names the next screen.
        val next = rule.startApp()

        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        assertTrue(SharedPref.getBoolean(rule.app, "IS_LIVE"))
        assertTrue(SharedPref.getBoolean(rule.app, "OTP_LOGIN"))
        assertEquals("INR", SharedPref.getString(rule.app, "USER_SAVED_CURRENCY"))
        assertEquals("{\"countryCode\":\"IN\"}", SharedPref.getString(rule.app, "IP_DETAILS"))
        // The rate is 8400 paise per dollar, which is ₹84. PaymentDetailsActivityTest shows this
        // same rate as "$1 = ₹84".
        assertTrue(App.currencies.any { it.currencyCode == "USD" && it.rateToPaise == 8400 })
        // countryDao is suspending, so runBlocking waits for the rows the splash saved in the
        // local database.
        val countries = runBlocking { rule.splash.localDB.countryDao().allCountry() }
        assertTrue(countries.any { it.code2Digit == "AE" && it.dialingCode == "+971" })
    }

    @Test
    fun aStoredSessionGoesHomeByRole() {
        // With no role given, the stored session leads to HomeActivity. The second signIn replaces
        // this session, so the same startApp call then goes by the STREAMER role.
        rule.signIn("device:user-1")
        assertEquals(HomeActivity::class.java.name, rule.startApp().component!!.className)

        rule.signIn("google:streamer-token", role = "STREAMER")
        assertEquals(StreamerHomeActivity::class.java.name, rule.startApp().component!!.className)
    }

    @Test
    fun withoutTheServerItSaysSoAndStays() {
        // The server is stopped before the activity is built, so the splash's first request
        // already fails.
        rule.server.stop()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

        // The splash stays open with the no_server text and starts nothing, so the user is not
        // sent past it.
        waitUntil { splash.binding.statusText.text == splash.getString(R.string.no_server) }
        assertFalse(splash.isFinishing)
        assertEquals(null, shadowOf(splash).nextStartedActivity)
    }
}
