/*
 * Bundles a converted amount, as a Double and as Long fractional units, with its currency details.
 */
package app.taltavan.data.model

data class CurrencyConversionResult(
    val finalAmountAfterConversion: Double,
    val amountInFractionalUnits: Long,
    val currencyCode: String,
    val currencySymbol: String,
    val fractionUnit: Int,
    val rateInPaise: Int
)
