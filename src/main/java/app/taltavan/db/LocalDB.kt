/*
 * The Room database that holds the countries and currency-rate tables, with one DAO for each.
 */
package app.taltavan.db

import androidx.room.Dao
import androidx.room.Database
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RoomDatabase
import app.taltavan.data.model.CountryModel
import app.taltavan.data.model.CurrencyRateModel

/**
 * With the schema at version 1 and no migrations, changing either entity needs a version change.
 */
@Database(entities = [CountryModel::class, CurrencyRateModel::class], version = 1, exportSchema = false)
abstract class LocalDB : RoomDatabase() {
    abstract fun countryDao(): CountryDao
    abstract fun currencyRateDao(): CurrencyRateDao
}

@Dao
interface CountryDao {
    /**
     * These are suspend functions, so they are called from a coroutine and run off the caller's
     * thread.
     */
    @Query("SELECT * FROM countries")
    suspend fun allCountry(): List<CountryModel>

    /**
     * A row whose primary key already exists is overwritten, so inserting the same countries again
     * succeeds.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(countries: List<CountryModel>)
}

@Dao
interface CurrencyRateDao {
    @Query("SELECT * FROM currency_rates")
    suspend fun allCurrencyRates(): List<CurrencyRateModel>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(rates: List<CurrencyRateModel>)
}
