package app.taltavan.data.model

import android.content.Context
import app.taltavan.common.utils.sharedpref.SharedPref
import com.google.gson.Gson

/**
 * The install attribution sent with each login.
 */
data class RefererRequest(
    val source: String?,
    val campaign: String?
) {
    companion object {
        /**
         * The attribution stored as JSON under INSTALL_ATTRIBUTION, or null when there is none.
         */
        fun getAttributionModelFromJson(context: Context): RefererRequest? {
            return try {
                Gson().fromJson(
                    SharedPref.getString(context, "INSTALL_ATTRIBUTION"),
                    RefererRequest::class.java
                )
            } catch (e: Exception) {
                null
            }
        }
    }
}
