package app.taltavan.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A country the login screen offers: its dialing code, flag and the number lengths the server
 * allows (either may be missing). Also LocalDB's countries table.
 */
@Entity(tableName = "countries")
data class CountryModel(
    @PrimaryKey
    val code2Digit: String,
    val dialingCode: String,
    val flagUrl: String,
    val maxMobileNumberLength: Int?,
    val minMobileNumberLength: Int?
)
