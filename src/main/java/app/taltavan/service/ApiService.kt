/*
 * Retrofit endpoints, with paths relative to the base URL that RetrofitInstance sets.
 */
package app.taltavan.service

import app.taltavan.data.model.AppConfig
import app.taltavan.data.model.LanguageResponse
import app.taltavan.data.model.LanguageTest
import app.taltavan.data.model.LanguageTestAnswer
import app.taltavan.data.model.LanguageTestResult
import app.taltavan.data.model.LoginDeviceIdModel
import app.taltavan.data.model.LoginModel
import app.taltavan.data.model.LoginResponse
import app.taltavan.data.model.OtpModelV1
import app.taltavan.data.model.PaymentMethodsInternational
import app.taltavan.data.model.UserDetailBody
import app.taltavan.data.model.UserDetailsResponse
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The app's backend. Calls made while signed in carry the stored AUTH_TOKEN (RetrofitInstance).
 */
interface ApiService {
    /**
     * A suspend call that returns Response does not throw on an HTTP error status, so callers
     * check it, for example with bodyOrThrow. A network failure still throws an IOException, which
     * Helper.noNetworkToast reports as not connected.
     */
    @GET("app/config")
    suspend fun getAppConfig(): Response<AppConfig>

    /**
     * The login endpoints return Call, so nothing is sent until the caller runs execute or
     * enqueue.
     */
    @POST("login/device")
    fun validateWithDeviceId(@Body body: LoginDeviceIdModel): Call<LoginResponse>

    @POST("login/device/v1")
    fun validateWithDeviceIdv1(@Body body: LoginDeviceIdModel): Call<LoginResponse>

    @POST("login/truecaller")
    fun validateWithTrueCaller(@Body body: LoginModel): Call<LoginResponse>

    @POST("login/google")
    fun validateWithGoogle(@Body body: LoginModel): Call<LoginResponse>

    /**
     * The token goes in the query string, as login/gcm-code?token=..., not in the body.
     */
    @POST("login/gcm-code")
    fun sendGcmCode(@Query("token") token: String): Call<OtpModelV1>

    /**
     * For example, upiPgId 7 requests "payment/methods/7".
     */
    @GET("payment/methods/{upiPgId}")
    suspend fun getAllowedInternationalPaymentMethods(
        @Path("upiPgId") upiPgId: Long
    ): Response<PaymentMethodsInternational>

    @GET("user/details")
    suspend fun getUserDetails(): Response<UserDetailsResponse>

    @GET("languages")
    suspend fun getLanguages(): Response<ArrayList<LanguageResponse>>

    @GET("languages/{id}/test")
    suspend fun getLanguageTest(@Path("id") languageId: Long): Response<LanguageTest>

    /**
     * Same path as getLanguageTest, but a POST that carries the answer.
     */
    @POST("languages/{id}/test")
    suspend fun submitLanguageTest(
        @Path("id") languageId: Long,
        @Body answer: LanguageTestAnswer
    ): Response<LanguageTestResult>

    /**
     * Response<Unit> means any reply body is ignored and only the status matters.
     */
    @PUT("user/profile")
    suspend fun updateProfile(@Body body: UserDetailBody): Response<Unit>
}
