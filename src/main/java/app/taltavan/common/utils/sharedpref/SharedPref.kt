/*
 * Keeps all settings and session values in one private file, which every call opens by name
 * through the given context.
 */
package app.taltavan.common.utils.sharedpref

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's settings and session, in one preferences file.
 */
object SharedPref {
    private const val PREFS_NAME = "app_prefs"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun getString(context: Context, key: String): String? = prefs(context).getString(key, null)

    /**
     * The ?: also covers a key whose stored value is null.
     */
    fun getString(context: Context, key: String, default: String): String =
        prefs(context).getString(key, default) ?: default

    /**
     * A key that was never set reads as false.
     */
    fun getBoolean(context: Context, key: String): Boolean = prefs(context).getBoolean(key, false)

    fun setString(context: Context, key: String, value: String) {
        // apply makes the value visible to reads at once and writes it to disk in the background.
        prefs(context).edit().putString(key, value).apply()
    }

    fun setBoolean(context: Context, key: String, value: Boolean) {
        prefs(context).edit().putBoolean(key, value).apply()
    }
}
