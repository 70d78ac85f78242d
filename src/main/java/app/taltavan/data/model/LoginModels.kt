package app.taltavan.data.model

/**
 * A fast-login code pushed to this device, matched by LoginActivity against its pending requestId.
 */
data class LoginCodeReceivedEvent(
    val requestId: String,
    val gcmCode: String
)

data class LoginDeviceIdModel(
    val deviceId: String,
    val fcmToken: String,
    val gcmCode: String,
    val requestId: String,
    val refererRequest: RefererRequest?
)

/**
 * A token-based login: Google sends its id token as payload; Truecaller the signed profile.
 */
class LoginModel {
    var algorithm: String = ""
    var payload: String = ""
    var signature: String = ""
    var gcmId: String = ""
    var refererRequest: RefererRequest? = null
}

data class LoginResponse(
    val id: Long,
    val authToken: String,
    val streamer: Boolean,
    val newUser: Boolean,
    val nickName: String?,
    val dob: String?
) {
    /**
     * True while the account has no profile details yet.
     */
    fun isEmpty() = nickName.isNullOrEmpty() && dob.isNullOrEmpty()
}

data class OtpModelV1(
    val requestId: String
)
