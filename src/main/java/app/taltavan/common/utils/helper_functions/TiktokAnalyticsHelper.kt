/*
 * Stand-in for the ad-attribution SDK's identity call, which is not rebuilt here: the identity is
 * recorded plainly as a log line.
 */
package app.taltavan.common.utils.helper_functions

import timber.log.Timber

object TiktokAnalyticsHelper {
    fun setTikTokIdentity(externalId: String, email: String?) {
        Timber.i("ad identity %s %s", externalId, email ?: "")
    }
}
