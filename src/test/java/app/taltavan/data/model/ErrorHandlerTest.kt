/*
 * Checks that ErrorHandler.parseError takes the reason field of a JSON error body and otherwise
 * falls back to the status code and message.
 */
package app.taltavan.data.model

import okhttp3.MediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.Response

class ErrorHandlerTest {
    /**
     * Builds a 404 "Not Found" error response with the given JSON-typed body and returns the
     * parsed reason.
     */
    private fun reason(body: String) = ErrorHandler.parseError(
        Response.error<Any>(
            ResponseBody.create(MediaType.parse("application/json"), body),
            okhttp3.Response.Builder().code(404).message("Not Found").protocol(Protocol.HTTP_1_1)
                .request(Request.Builder().url("http://localhost/").build()).build()
        )
    ).reason

    @Test
    fun readsTheReasonElseTheStatusLine() {
        assertEquals("Unknown language", reason("{\"reason\":\"Unknown language\"}"))
        // An empty body, HTML, a JSON array, an object without reason, and an empty reason all
        // give "404 Not Found".
        for (body in listOf("", "<html>Not Found</html>", "[1]", "{\"error\":\"x\"}", "{\"reason\":\"\"}")) {
            assertEquals("404 Not Found", reason(body))
        }
    }
}
