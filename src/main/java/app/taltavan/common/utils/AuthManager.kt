/*
 * Treats the user as logged in while the stored AUTH_TOKEN is non-empty. Helper.signOut stores ""
 * there, which reads as logged out.
 */
package app.taltavan.common.utils

import android.content.Context
import app.taltavan.common.utils.sharedpref.SharedPref
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

class AuthManager @Inject constructor(@ApplicationContext private val context: Context) {
    fun isLoggedIn() = !SharedPref.getString(context, "AUTH_TOKEN").isNullOrEmpty()
}
