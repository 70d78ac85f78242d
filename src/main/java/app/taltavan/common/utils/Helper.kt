/*
 * Shared activity helpers for ending a session, reporting failed calls, hiding the keyboard,
 * checking phone numbers and reading the device id.
 */
package app.taltavan.common.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.util.Patterns
import android.view.inputmethod.InputMethodManager
import app.taltavan.R
import app.taltavan.common.utils.extensions.toast
import app.taltavan.common.utils.sharedpref.SharedPref
import java.io.IOException

object Helper {
    /**
     * Clears the stored session and starts [target] on a new task.
     */
    fun signOut(activity: Activity, target: Class<*>) {
        // The keys are overwritten with "" rather than removed, and AuthManager.isLoggedIn reads
        // "" as signed out.
        for (key in arrayOf("ACCOUNT_ID", "AUTH_TOKEN", "USER_ROLE", "LOGIN_RESPONSE")) {
            SharedPref.setString(activity, key, "")
        }
        SharedPref.setBoolean(activity, "USER_DETAILS_AVAILABLE", false)
        val intent = Intent(activity, target)
        // CLEAR_TASK together with NEW_TASK drops the whole back stack, so Back cannot return to a
        // signed-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        activity.startActivity(intent)
        activity.finish()
    }

    /**
     * A failed call: no connection for I/O failures, else the unknown-error text.
     */
    fun noNetworkToast(context: Context, throwable: Throwable) {
        // A network failure from Retrofit, such as UnknownHostException, is an IOException and
        // shows not_connected. The plain Exception thrown by bodyOrThrow for an HTTP error shows
        // error_unknown.
        toast(
            context,
            context.getString(if (throwable is IOException) R.string.not_connected else R.string.error_unknown)
        )
    }

    fun hideSoftKeyboard(activity: Activity) {
        // With no focused view there is no window token to hide from, so it returns quietly.
        val view = activity.currentFocus ?: return
        val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun isValidPhoneNumber(number: String) = Patterns.PHONE.matcher(number).matches()

    /**
     * ANDROID_ID can come back null, and that becomes "".
     */
    fun getDeviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
