package app.taltavan.common.utils

enum class Status {
    SUCCESS, FAILURE
}

/**
 * A server result as the screens observe it: data on SUCCESS, the exception on FAILURE.
 */
data class Resource<T>(
    val status: Status,
    val data: T?,
    val exception: Throwable?
) {
    companion object {
        fun <T> success(data: T) = Resource(Status.SUCCESS, data, null)
        fun <T> failure(exception: Throwable) = Resource<T>(Status.FAILURE, null, exception)
    }
}
