/*
 * Describes one currency rate row, which Room stores in the currency_rates table and Gson reads
 * from JSON keys matching the property names.
 */
package app.taltavan.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * The id is the Room primary key, so each stored rate needs a distinct id.
 */
@Entity(tableName = "currency_rates")
data class CurrencyRateModel(
    @PrimaryKey
    @SerializedName("id")
    val id: Int,
    @SerializedName("currencyCode")
    val currencyCode: String,
    @SerializedName("currencyName")
    val currencyName: String,
    @SerializedName("symbol")
    val symbol: String,
    @SerializedName("rateToPaise")
    val rateToPaise: Int,
    @SerializedName("fractionUnit")
    val fractionUnit: Int
)
