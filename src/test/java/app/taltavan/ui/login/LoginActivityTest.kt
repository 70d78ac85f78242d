/*
 * Robolectric tests of the login screen: which logins the server settings show, country and
 * number-length rules, and each way of signing in. open seeds the settings, starts the app and
 * keeps the splash's intent, and relaunch reuses that intent for later screens in the same test.
 * Push tokens come from FirebaseNotificationService, and deliver hands the server's pushes back to
 * it. Sign-in helpers answer started activities through Robolectric shadows, and tap lets delayed
 * main-thread work run. The isVitok and isKandy flags are static and are reset after every test.
 */
package app.taltavan.ui.login

import android.app.Activity.RESULT_OK
import android.app.PendingIntent
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Looper.getMainLooper
import android.provider.Settings
import android.text.InputFilter
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import app.taltavan.App
import app.taltavan.R
import app.taltavan.ServerRule
import app.taltavan.common.utils.sharedpref.SharedPref
import app.taltavan.databinding.SheetCountrySelectionBinding
import app.taltavan.databinding.SheetOtpConfirmationBinding
import app.taltavan.latestToast
import app.taltavan.launch
import app.taltavan.service.FirebaseNotificationService
import app.taltavan.ui.SplashActivity
import app.taltavan.waitUntil
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.internal.Storage
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.firebase.messaging.RemoteMessage
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    @get:Rule
    val rule = ServerRule()
    /**
     * This is the splash's start intent, saved by open so relaunch can start LoginActivity again
     * without a new startApp.
     */
    private lateinit var intent: Intent

    @After
    fun resetFlavor() {
        LoginActivity.isVitok = false
        LoginActivity.isKandy = false
    }

    /** Starts the app with [settings] and opens the login screen it leads to. */
    private fun open(vararg settings: Pair<String, Any>, stored: Map<String, String> = emptyMap()): LoginActivity {
        // Settings must be on the server before startApp, because the splash reads and stores them
        // when it starts.
        settings.forEach { rule.server.settings()[it.first] = it.second }
        intent = rule.startApp()
        // Stored values are written after startApp, so they replace what the splash saved. For
        // example, an IP_DETAILS of AE overrides the IN the server gives.
        stored.forEach { SharedPref.setString(rule.app, it.key, it.value) }
        // The device id is set before the screen is created, so any login that reads ANDROID_ID
        // gets "device-1".
        Settings.Secure.putString(rule.app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        return relaunch()
    }

    private fun relaunch(): LoginActivity = launch(LoginActivity::class.java, intent).get().also {
        // The country views and number limits depend on App.countryList, so each check waits until
        // it has loaded.
        waitUntil { App.countryList.isNotEmpty() }
        // Terms start checked, so taps get past the terms check. The phone-login test unchecks
        // them to test that message.
        it.binding.termsCheckbox.isChecked = true
    }

    private fun tap(view: View) {
        view.performClick()
        // Moving the main looper clock on by two seconds runs work that the click posted with a
        // delay inside that time.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    private fun sheet(a: LoginActivity, tag: String) =
        (a.supportFragmentManager.findFragmentByTag(tag) as BottomSheetDialogFragment).requireView()

    private fun pick(a: LoginActivity, code: String) {
        tap(a.binding.countryCodeView.root)
        val list = SheetCountrySelectionBinding.bind(sheet(a, "CountrySelectionBottomSheet")).countryList
        waitUntil { list.adapter != null }
        // This picks the first row whose text starts with the country code, and fails with
        // NoSuchElementException if no row matches. list.count only rises above zero once the
        // adapter is set, which is why the wait comes first.
        list.performItemClick(null, (0 until list.count).first { "${list.getItemAtPosition(it)}".startsWith(code) }, 0)
        shadowOf(getMainLooper()).idle()
    }

    /**
     * single() fails unless the number field has exactly one filter, and that filter must be the
     * length limit.
     */
    private fun maxLength(a: LoginActivity) = (a.binding.customerId.filters.single() as InputFilter.LengthFilter).max

    private fun started(a: LoginActivity, type: Class<*>): Intent =
        shadowOf(a).nextStartedActivity.also { assertEquals(type.name, it.component!!.className) }

    private fun assertExtras(i: Intent, vararg extras: Pair<String, String>) =
        extras.forEach { assertEquals(it.second, i.getStringExtra(it.first)) }

    /**
     * Setting up the service and calling onNewToken gives the app a push token. Fast login needs
     * one, as the "Push token missing" test shows.
     */
    private fun pushService(token: String) =
        Robolectric.setupService(FirebaseNotificationService::class.java).apply { onNewToken(token) }

    private fun FirebaseNotificationService.deliver(push: Map<String, String>) {
        // Each map entry becomes a String extra of the message's bundle, which is the data shape
        // the server's pushes use.
        onMessageReceived(RemoteMessage(Bundle().apply { push.forEach { putString(it.key, it.value) } }))
        shadowOf(getMainLooper()).idle()
    }

    /** Taps Google login and answers the sign-in screen with [data]; the sign-in hub has stored [idToken]. */
    private fun googleSignIn(a: LoginActivity, data: Intent, idToken: String = "") {
        a.binding.googleLoginBtn.performClick()
        // The sign-in hub looks up the default account "g1" in these preferences, and the stored
        // JSON carries idToken as its tokenId.
        a.getSharedPreferences("com.google.android.gms.signin", 0).edit().putString("defaultGoogleSignInAccount", "g1")
            .putString("googleSignInAccount:g1", """{"id":"g1","tokenId":"$idToken","expirationTime":"4102444800",""" +
                """"obfuscatedIdentifier":"o1","grantedScopes":[]}""").commit()
        // The hub's per-process caches outlive a test here: drop them so they read this app's storage.
        for (c in listOf(Storage::class.java, Class.forName(Storage::class.java.`package`!!.name + ".zbn")))
            // Every static field whose type is the class itself is set to null on both classes, so
            // the next lookup builds a new instance.
            c.declaredFields.filter { it.type == c }.forEach { it.isAccessible = true; it.set(null, null) }
        // The sign-in request the Google button started is answered with RESULT_OK and the given
        // data, as the sign-in screen would answer.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, RESULT_OK, data)
        shadowOf(getMainLooper()).idle()
    }

    private fun assertSignedInAs(a: LoginActivity, role: String) {
        // A successful sign-in closes the screen and restarts the splash, which then routes by the
        // stored role.
        waitUntil { a.isFinishing }
        started(a, SplashActivity::class.java)
        assertEquals(role, SharedPref.getString(a, "USER_ROLE"))
        assertTrue(SharedPref.getString(a, "AUTH_TOKEN")!!.isNotEmpty())
        assertTrue(SharedPref.getString(a, "ACCOUNT_ID")!!.toLong() > 0)
        assertTrue(SharedPref.getString(a, "LOGIN_RESPONSE")!!.contains("authToken"))
        // The account is new, so user details are marked as not yet available.
        assertFalse(SharedPref.getBoolean(a, "USER_DETAILS_AVAILABLE"))
    }

    @Test
    fun showsTheLoginsTheSettingsAllowWithTheCountryOfTheStoredIpDetails() {
        // The stored AE country sets the code to +971 and the number limit to 9 digits.
        val a = open(stored = mapOf("IP_DETAILS" to """{"countryCode":"AE"}"""))
        with(a.binding) {
            assertEquals("+971", countryCodeView.tvCode.text.toString())
            listOf(countryCodeView.root, inputParent, loginBtn, lineView, fastLoginBtn, googleLoginBtn)
                .forEach { assertTrue(it.isShown) }
            // With default settings the alternate, number-hint and agent-login views stay hidden.
            assertFalse(trueCallerLoginBtn.isShown || ccpPhone.isShown || vitokLoginParent.isShown)
            assertEquals(a.getString(R.string.phone_number), phoneHint.hint)
        }
        assertEquals(9, maxLength(a))
    }

    @Test
    fun settingsHideWhatTheyTurnOff() {
        // ZZ matches no country in the list, so the code falls back to +91.
        val live = open("OTP_LOGIN" to false, "WHATS_APP_OTP" to false, "GOOGLE_LOGIN" to false,
            "FIREBASE_OTP" to true, stored = mapOf("IP_DETAILS" to """{"countryCode":"ZZ"}"""))
        with(live.binding) {
            assertEquals("+91", countryCodeView.tvCode.text.toString())
            // FIREBASE_OTP on shows ccpPhone, while OTP_LOGIN and GOOGLE_LOGIN off hide the phone
            // input, the login button and the Google button.
            assertTrue(fastLoginBtn.isShown && ccpPhone.visibility == View.VISIBLE)
            assertFalse(inputParent.isShown || loginBtn.isShown || lineView.isShown || googleLoginBtn.isShown)
        }
        // The server settings persist within a test, so WHATS_APP_OTP stays false and FIREBASE_OTP
        // stays true from the first call. Only the keys given here change. With IS_LIVE on, only
        // the plain number input and login button are left, and the number limit is 10.
        val notLive = open("IS_LIVE" to true, "OTP_LOGIN" to true, "GOOGLE_LOGIN" to true)
        with(notLive.binding) {
            assertTrue(inputParent.isShown && loginBtn.isShown)
            assertFalse(countryCodeView.root.isShown || lineView.isShown || fastLoginBtn.isShown || googleLoginBtn.isShown || ccpPhone.isShown)
            assertEquals(10, maxLength(notLive))
        }
    }

    @Test
    fun theCountrySheetSetsCodeAndLength() {
        val a = open()
        pick(a, "AE")
        assertEquals("+971", a.binding.countryCodeView.tvCode.text.toString())
        assertEquals(9, maxLength(a))
    }

    @Test
    fun numberLengthsKeepToTheirBounds() {
        val a = open()
        // Each pick replaces the earlier limit. The country code is the message of any failing
        // assertion, so it names the country that broke.
        listOf("NP" to 17, "DE" to 17, "IN" to 10).forEach { (code, max) ->
            pick(a, code)
            assertEquals(code, max, maxLength(a))
        }
    }

    @Test
    fun phoneLoginOpensVerificationByTheChosenMedium() {
        val a = open()
        val login = a.binding.loginBtn
        a.binding.termsCheckbox.isChecked = false
        // The checks come in a fixed order: terms, then network, then an empty number. Each stage
        // is undone before the next tap.
        tap(login)
        assertEquals("Please accept terms and conditions.", latestToast())
        a.binding.termsCheckbox.isChecked = true
        val network = a.getSystemService(ConnectivityManager::class.java)!!
        val connected = network.activeNetworkInfo
        // With no active network the tap stops at the not_connected toast. The saved network info
        // is put back so later taps get through.
        shadowOf(network).setActiveNetworkInfo(null)
        tap(login)
        assertEquals(a.getString(R.string.not_connected), latestToast())
        shadowOf(network).setActiveNetworkInfo(connected)
        tap(login)
        assertEquals(a.getString(R.string.toast_number_required), latestToast())
        a.binding.customerId.setText("9876543210")
        tap(login)
        // Choosing WhatsApp in the OTP sheet sends the code there and opens verification with
        // medium WHATSAPP and the +91 code as "91".
        SheetOtpConfirmationBinding.bind(sheet(a, "OtpConfirmationSheet")).whatsAppBtn.performClick()
        assertEquals("Otp sent on whatsApp.", latestToast())
        assertExtras(started(a, PhoneVerificationActivity::class.java),
            "mobile" to "9876543210", "loginAs" to "USER", "medium" to "WHATSAPP", "countryCode" to "91")
    }

    @Test
    fun nonLiveLoginChecksTheNumberAndItsResultStartsFastLogin() {
        // The push token is registered before open, so the screen has one when fast login starts.
        pushService("push-4")
        val a = open("IS_LIVE" to true)
        // An empty number and a number with letters each stop at their own toast before any
        // verification starts.
        for ((number, toast) in listOf("" to R.string.toast_number_required, "98765abc" to R.string.toast_invalid_number)) {
            a.binding.customerId.setText(number)
            tap(a.binding.loginBtn)
            assertEquals(a.getString(toast), latestToast())
        }
        a.binding.customerId.setText("9876543210")
        tap(a.binding.loginBtn)
        val verification = shadowOf(a).nextStartedActivityForResult.intent
        assertExtras(verification, "mobile" to "9876543210", "loginAs" to "USER", "medium" to "SMS", "countryCode" to "91")
        // Answering the verification with this result code makes the screen ask for a fast-login
        // code. The request id pushed to push-4 must match the one the screen keeps.
        shadowOf(a).receiveResult(verification, 22012024, null)
        waitUntil { a.requestId.isNotEmpty() }
        // takePushes returns the pushes sent to that token, and single() checks that exactly one
        // was sent.
        assertEquals(a.requestId, rule.server.takePushes("push-4").single()["requestId"])
    }

    @Test
    fun fastLoginSignsInWithThePushedCode() {
        val service = pushService("push-5")
        val a = open()
        tap(a.binding.fastLoginBtn)
        waitUntil { a.requestId.isNotEmpty() }
        // Handing the server's push back to the service gives the screen the code for its pending
        // request, which completes the login.
        service.deliver(rule.server.takePushes("push-5").single())
        assertSignedInAs(a, "USER")
    }

    @Test
    fun fastLoginDropsStaleCodesAndReportsFailures() {
        val noToken = open()
        // No push token is registered yet, so fast login fails at once and closes the screen with
        // the error toast.
        tap(noToken.binding.fastLoginBtn)
        waitUntil { noToken.isFinishing }
        assertEquals(noToken.getString(R.string.toast_error_message) + ": Push token missing", latestToast())

        val service = pushService("push-6")
        // The token is registered first, so the relaunched screen finds it.
        val a = relaunch()
        tap(a.binding.fastLoginBtn)
        waitUntil { a.requestId.isNotEmpty() }
        val first = a.requestId
        // A second tap makes a new request, and the waits check that its id replaces the first.
        tap(a.binding.fastLoginBtn)
        waitUntil { a.requestId.isNotEmpty() && a.requestId != first }
        // The pushes arrive in request order, so the first is for the replaced request.
        val (stale, current) = rule.server.takePushes("push-6")
        service.deliver(stale)
        // A push for a replaced request is ignored and leaves gcmCode empty.
        assertEquals("", a.gcmCode)
        // The current push with its gcmCode overridden by "000000" reaches the server, which
        // answers "Invalid login code".
        service.deliver(current + ("gcmCode" to "000000"))
        waitUntil { latestToast()?.endsWith(": Invalid login code") == true }

        // A code whose login found no network is not used again: the next tap asks for a new one,
        // and when that request fails too its progress goes away.
        tap(a.binding.fastLoginBtn)
        waitUntil { a.requestId.isNotEmpty() && a.requestId != current["requestId"] }
        // With the server stopped, the pushed code's login finds no network.
        rule.server.stop()
        service.deliver(rule.server.takePushes("push-6").single())
        waitUntil { latestToast() == a.getString(R.string.not_connected) }
        ShadowToast.reset()
        tap(a.binding.fastLoginBtn)
        // The tap clears the old request id at once, before the new request fails.
        assertEquals("", a.requestId)
        waitUntil { latestToast() == a.getString(R.string.not_connected) }
        // The latest dialog is the fast-login progress, and it must be closed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // A late code is not paired with the id of another request while none is pending
        service.deliver(stale)
        // With no pending request, the stale push sets neither the id nor the code.
        assertEquals("" to "", a.requestId to a.gcmCode)
    }

    @Test
    fun googleLoginSendsTheAccountsIdToken() {
        val a = open()
        // Status code 12501 from the sign-in screen shows no toast, while code 7 shows
        // "NETWORK_ERROR". This shows only some failures are reported.
        googleSignIn(a, Intent().putExtra("googleSignInStatus", Status(12501)))
        assertNull(latestToast())
        googleSignIn(a, Intent().putExtra("googleSignInStatus", Status(7)))
        assertEquals("NETWORK_ERROR", latestToast())
        // The hub's stored id token "streamer-token" is what the screen sends, and the server
        // signs it in as STREAMER.
        googleSignIn(a, Intent().putExtra("googleSignInAccount", GoogleSignInAccount.createDefault()), "streamer-token")
        assertSignedInAs(a, "STREAMER")
    }

    @Test
    fun aPhoneNumberHintFillsTheNumber() {
        val a = open()
        @Suppress("UNCHECKED_CAST")
        val launcher = LoginActivity::class.java.getDeclaredField("phoneNumberHintIntentResultLauncher")
            .apply { isAccessible = true }.get(a) as ActivityResultLauncher<IntentSenderRequest>
        val sender = PendingIntent.getActivity(a, 0, Intent(), PendingIntent.FLAG_IMMUTABLE)
        fun hint(number: String): String {
            launcher.launch(IntentSenderRequest.Builder(sender).build())
            val data = Intent().putExtra("phone_number_hint_result", number)
            // The hint result needs a success Status serialized under "status" next to the
            // phone_number_hint_result extra.
            SafeParcelableSerializer.serializeToIntentExtra(Status.RESULT_SUCCESS, data, "status")
            // The result is sent to the request code of the latest IntentSenderRequest, so it
            // reaches the launcher just started.
            a.activityResultRegistry.dispatchResult(shadowOf(a).lastIntentSenderRequest.requestCode, RESULT_OK, data)
            return a.binding.customerId.text.toString()
        }
        // The hint's country prefix is dropped: +91 leaves 9876543210 for the default country, and
        // after picking NP, +977 is dropped.
        assertEquals("9876543210", hint("+919876543210"))
        pick(a, "NP")
        assertEquals("9841234567", hint("+9779841234567"))
        // "+97712" leaves a number too short for NP, so the field is not filled and the autofill
        // toast is shown.
        hint("+97712")
        assertEquals("Autofill not working, Please enter your number manually.", latestToast())
    }

    @Test
    fun streamerAndAgentLoginAndAgentRegistration() {
        // Both flags switch the screen to streamer and agent logins. @After resets them.
        LoginActivity.isVitok = true
        LoginActivity.isKandy = true
        val a = open()
        with(a.binding) {
            assertTrue(customerId.isShown && streamerLoginBtn.isShown && agentLoginBtn.isShown && createAgentBtn.isShown)
            assertFalse(loginBtn.isShown || termsCheckbox.isShown || countryCodeView.root.isShown)
            assertFalse(lineView.isShown || fastLoginBtn.isShown || googleLoginBtn.isShown || trueCallerLoginBtn.isShown)
            customerId.setText("9876543210")
            // Each button opens verification with its own loginAs role and the same number, medium
            // and country code.
            for ((button, role) in listOf(streamerLoginBtn to "STREAMER", agentLoginBtn to "AGENT")) {
                tap(button)
                assertExtras(started(a, PhoneVerificationActivity::class.java),
                    "mobile" to "9876543210", "loginAs" to role, "medium" to "SMS", "countryCode" to "91")
            }
            tap(createAgentBtn)
            // Agent registration gets the number under "number" rather than "mobile".
            assertExtras(started(a, AgentRegistrationActivity::class.java), "number" to "9876543210", "countryCode" to "91")
        }
    }

    @Test
    fun aRefusedSessionSignsOutToThisScreen() {
        // The stored session is stale, so the server refuses the sign-in request made with it.
        val a = open(stored = mapOf("AUTH_TOKEN" to "stale", "ACCOUNT_ID" to "7"))
        googleSignIn(a, Intent().putExtra("googleSignInAccount", GoogleSignInAccount.createDefault()), "token-9")
        waitUntil { a.isFinishing }
        val restart = started(a, LoginActivity::class.java)
        // A refused session clears AUTH_TOKEN and ACCOUNT_ID and restarts login as a new task with
        // the old activity stack cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.flags)
        assertEquals("", SharedPref.getString(a, "AUTH_TOKEN"))
        assertEquals("", SharedPref.getString(a, "ACCOUNT_ID"))
    }
}
