/*
 * Request and reply shapes for the profile, language and onboarding calls in ApiService.
 */
package app.taltavan.data.model

data class LanguageResponse(
    val id: Long,
    val language: String,
    val nativeName: String
)

data class InterestResponse(
    val interest: String
)

/**
 * The body of updateProfile. interests and languages are lists of ids and may be null.
 */
data class UserDetailBody(
    val dob: String,
    val fcmToken: String,
    val gender: String,
    val nickName: String,
    val avatarId: Int,
    val avatar: String,
    val interests: ArrayList<Int>?,
    val languages: ArrayList<Int>?
)

/**
 * The user that getUserDetails returns, wrapped in UserDetailsResponse.
 */
data class UserModel(
    val id: Long,
    val nickName: String?,
    val dob: String?,
    val avatar: String?,
    val rechargeCount: Int,
    val languages: ArrayList<LanguageResponse>?
)

data class UserDetailsResponse(
    val user: UserModel
)

/**
 * What the onboarding steps collect before the profile is saved.
 */
data class OnBoardModel(
    var dob: String? = null,
    var nickName: String? = null,
    var avatar: String? = null,
    var languages: ArrayList<Int>? = arrayListOf()
)

/**
 * What getLanguageTest returns. The answer goes back as LanguageTestAnswer, and submitLanguageTest
 * replies with LanguageTestResult.
 */
data class LanguageTest(
    val languageId: Long,
    val question: String,
    val options: List<String>
)

data class LanguageTestAnswer(
    val answer: String
)

data class LanguageTestResult(
    val passed: Boolean
)
