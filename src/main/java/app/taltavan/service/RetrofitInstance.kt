package app.taltavan.service

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.taltavan.R
import app.taltavan.common.utils.sharedpref.SharedPref
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the one ApiService of the app. The server's address is the BASE_URL setting, by default
 * R.string.base_url; the service is built again when that setting changes. Call callbacks run on
 * the main thread, as Retrofit does by itself only where it detects a Dalvik VM.
 */
object RetrofitInstance {
    private var service: ApiService? = null
    private var serviceBaseUrl = ""

    @Synchronized
    fun getLoginService(context: Context): ApiService {
        val appContext = context.applicationContext
        val baseUrl = SharedPref.getString(appContext, "BASE_URL", appContext.getString(R.string.base_url))
        service?.takeIf { baseUrl == serviceBaseUrl }?.let { return it }
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val token = SharedPref.getString(appContext, "AUTH_TOKEN")
                val request = if (token.isNullOrEmpty()) chain.request()
                else chain.request().newBuilder().header("Authorization", token).build()
                chain.proceed(request)
            }
            .build()
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
            .also {
                service = it
                serviceBaseUrl = baseUrl
            }
    }
}
