package app.taltavan.data.model

import com.google.gson.Gson
import retrofit2.Response

data class APIError(
    val reason: String?
)

/**
 * Reads the server's error body ({"reason": ...}). A body that is missing or not that JSON gives
 * the HTTP status line as the reason, so callers always have something to show.
 */
object ErrorHandler {
    fun parseError(response: Response<*>): APIError {
        val fallback = APIError("${response.code()} ${response.message()}".trim())
        return try {
            val error = Gson().fromJson(response.errorBody()?.string(), APIError::class.java)
            if (error?.reason.isNullOrEmpty()) fallback else error
        } catch (e: Exception) {
            fallback
        }
    }
}

/**
 * The body of a successful reply; otherwise throws with the server's reason.
 */
fun <T> Response<T>.bodyOrThrow(): T {
    val body = body()
    if (!isSuccessful || body == null) throw Exception(ErrorHandler.parseError(this).reason)
    return body
}
