/*
 * Fetches the server's app config at launch, stores it in SharedPref, LocalDB and App, then picks
 * the next screen from the stored session. onCreate runs one coroutine that calls getAppConfig,
 * then storeConfig, then openNextScreen, so the next screen opens only after the config is stored.
 * Any exception along the way leaves the splash showing no_server, with no retry.
 */
package app.taltavan.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import androidx.lifecycle.lifecycleScope
import app.taltavan.App
import app.taltavan.R
import app.taltavan.common.utils.sharedpref.SharedPref
import app.taltavan.data.model.AppConfig
import app.taltavan.data.model.bodyOrThrow
import app.taltavan.databinding.ActivitySplashBinding
import app.taltavan.db.LocalDB
import app.taltavan.service.ApiService
import app.taltavan.ui.home.BaseActivity
import app.taltavan.ui.home.HomeActivity
import app.taltavan.ui.home.StreamerHomeActivity
import app.taltavan.ui.login.LoginActivity
import com.google.gson.Gson
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The launcher: stores the server's app config, then opens the login screen, or the home that the
 * stored session's role calls for. Without the server it says so and stays.
 */
@AndroidEntryPoint
class SplashActivity : BaseActivity<ActivitySplashBinding>() {
    /**
     * Hilt fills both fields inside super.onCreate, before the coroutine below reads them.
     */
    @Inject
    lateinit var apiService: ApiService

    @Inject
    lateinit var localDB: LocalDB

    override fun inflateLayout(layoutInflater: LayoutInflater) =
        ActivitySplashBinding.inflate(layoutInflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleScope.launch {
            try {
                // bodyOrThrow turns an unsuccessful reply into an exception, so it reaches the
                // catch just as a network error would.
                storeConfig(apiService.getAppConfig().bodyOrThrow())
                openNextScreen()
            } catch (e: Exception) {
                Timber.e(e)
                binding.statusText.text = getString(R.string.no_server)
            }
        }
    }

    private suspend fun storeConfig(config: AppConfig) {
        // A Boolean value is kept as a boolean; any other value is stored as its toString text.
        config.settings?.forEach { (key, value) ->
            if (value is Boolean) SharedPref.setBoolean(this, key, value)
            else SharedPref.setString(this, key, value.toString())
        }
        config.ipDetails?.let { SharedPref.setString(this, "IP_DETAILS", Gson().toJson(it)) }
        // Countries go only to LocalDB, where the country picker reads them; currencies go to both
        // LocalDB and App.currencies.
        config.countries?.let { localDB.countryDao().insertAll(it) }
        config.currencies?.let {
            localDB.currencyRateDao().insertAll(it)
            App.currencies = it
        }
    }

    private fun openNextScreen() {
        val next = when {
            // The cases are checked in order. A missing or empty token means login, a STREAMER
            // role opens the streamer home, and any other role, null included, opens the user
            // home.
            SharedPref.getString(this, "AUTH_TOKEN").isNullOrEmpty() -> LoginActivity::class.java
            SharedPref.getString(this, "USER_ROLE") == "STREAMER" -> StreamerHomeActivity::class.java
            else -> HomeActivity::class.java
        }
        startActivity(Intent(this, next))
        // Finishing removes the splash from the back stack, so Back does not return to it.
        finish()
    }
}
