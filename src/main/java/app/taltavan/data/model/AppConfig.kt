package app.taltavan.data.model

/**
 * The app config that SplashActivity stores: each setting under its own name, the IP details, the
 * countries and the currency rates.
 */
data class AppConfig(
    val settings: Map<String, Any>?,
    val ipDetails: IPModel?,
    val countries: List<CountryModel>?,
    val currencies: List<CurrencyRateModel>?
)
