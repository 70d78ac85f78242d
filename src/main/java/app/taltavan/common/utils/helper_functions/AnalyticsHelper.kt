/*
 * Stand-in for the analytics service, which is not rebuilt here: each event is recorded plainly
 * as a log line.
 */
package app.taltavan.common.utils.helper_functions

import android.content.Context
import timber.log.Timber

object AnalyticsHelper {
    fun sendEvent(name: String, context: Context, once: Boolean = false) {
        Timber.i("analytics event %s (once=%s) from %s", name, once, context.javaClass.simpleName)
    }
}
