/*
 * Hilt bindings for the app's lifetime: one Room database on AppDatabase.NAME and one Retrofit
 * ApiService reading JSON with Gson. ResumeDao is unscoped, yet every instance comes from that one
 * database.
 */
package com.zalritra.heaven_tv.di

import android.content.Context
import androidx.room.Room
import com.mmovie.tv.R
import com.zalritra.heaven_tv.network.ApiService
import com.zalritra.heaven_tv.persistence.AppDatabase
import com.zalritra.heaven_tv.persistence.ResumeDao
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): AppDatabase =
        Room.databaseBuilder(context, AppDatabase::class.java, AppDatabase.NAME).build()

    @Provides
    fun provideResumeDao(database: AppDatabase): ResumeDao = database.resumeDao()

    @Provides
    @Singleton
    fun provideApiService(@ApplicationContext context: Context): ApiService = Retrofit.Builder()
        .baseUrl(context.getString(R.string.base_url))
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)
}
