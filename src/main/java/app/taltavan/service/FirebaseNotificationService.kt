package app.taltavan.service

import android.content.Context
import app.taltavan.common.utils.RxBus
import app.taltavan.common.utils.sharedpref.SharedPref
import app.taltavan.data.model.LoginCodeReceivedEvent
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import timber.log.Timber

/**
 * The push service: keeps the push token, and turns a login-code push into a
 * LoginCodeReceivedEvent on the app's bus.
 */
@AndroidEntryPoint
class FirebaseNotificationService : FirebaseMessagingService() {
    @Inject
    lateinit var rxBus: RxBus

    override fun onNewToken(token: String) {
        SharedPref.setString(this, FCM_TOKEN, token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val requestId = message.data["requestId"]
        val gcmCode = message.data["gcmCode"]
        if (requestId != null && gcmCode != null) {
            rxBus.send(LoginCodeReceivedEvent(requestId, gcmCode))
        }
    }

    companion object {
        private const val FCM_TOKEN = "FCM_TOKEN"

        /** The cached push token, "" when there is none yet. */
        fun getToken(context: Context): String = SharedPref.getString(context, FCM_TOKEN, "")

        /**
         * Asks the push service for a token and caches it. Without the push service (no Firebase
         * app on this device) this only logs.
         */
        fun fetchFCMToken(context: Context) {
            try {
                FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
                    SharedPref.setString(context, FCM_TOKEN, token)
                }
            } catch (e: Exception) {
                Timber.e(e, "fetchFCMToken")
            }
        }
    }
}
