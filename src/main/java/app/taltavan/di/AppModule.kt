/*
 * Hilt module that supplies the app-wide database and the API service.
 */
package app.taltavan.di

import android.content.Context
import androidx.room.Room
import app.taltavan.db.LocalDB
import app.taltavan.service.ApiService
import app.taltavan.service.RetrofitInstance
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    /**
     * Scoped to the singleton component, so the whole app shares one database built on the
     * application context.
     */
    @Provides
    @Singleton
    fun provideLocalDB(@ApplicationContext context: Context): LocalDB =
        Room.databaseBuilder(context, LocalDB::class.java, "local_db").build()

    /**
     * This binding is not scoped, so each injection calls getLoginService again.
     */
    @Provides
    fun provideApiService(@ApplicationContext context: Context): ApiService =
        RetrofitInstance.getLoginService(context)
}
