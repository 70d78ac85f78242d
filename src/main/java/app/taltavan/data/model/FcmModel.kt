/*
 * Groups the values for one event; only videoId, streamerStatus, kycStatus and userInitiated must
 * be passed, and every other property has a default.
 */
package app.taltavan.data.model

/**
 * Unset ids differ: streamerId and userId default to 0L, while livestreamId and ticketId default
 * to -1L; callType defaults to "REAL" and randomCallDuration to 10.
 */
data class FcmModel(
    val videoId : Long,
    val streamerStatus : String?,
    val kycStatus : String?,
    val userInitiated : Boolean,

    val name : String = "",
    val token : String = "",
    val channel : String = "",
    val streamerId : Long = 0L,
    val userId : Long = 0L,
    val rate : Double = 0.0,
    val pic : String = "",
    val callType : String = "REAL",
    val failureReason : String? = null,
    val randomCallDuration: Int = 10,
    val bot_video: String? = null,

    val cardType : String?= null,
    val streamerPic : String?= null,
    val streamerName : String?= null,

    val text : String?= null,
    val userName : String?= null,
    val mediaType : String?= null,
    val chatId : Long? = null,

    val taltavanAdmin : Boolean = false,
    val livestreamId : Long = -1L,
    val ticketId : Long = -1L
)
