package app.taltavan

import android.app.Application
import app.taltavan.data.model.CountryModel
import app.taltavan.data.model.CurrencyRateModel
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp
class App : Application() {
    companion object {
        /** LocalDB's countries, loaded by the login screen. */
        val countryList = mutableListOf<CountryModel>()

        /** The currency rates of the last app config; empty until SplashActivity has them. */
        var currencies: List<CurrencyRateModel> = emptyList()
    }
}
