/*
 * Passes account, updated-episode and recent-list requests straight to ApiService, returning raw
 * Responses for the view models to check.
 */
package com.zalritra.heaven_tv.repository

import com.zalritra.heaven_tv.network.ApiService
import javax.inject.Inject

class MovieRepository @Inject constructor(private val apiService: ApiService) {

    suspend fun getSubscribeUser(userId: String, deviceId: String) = apiService.getSubscribeUser(userId, deviceId)

    suspend fun getUpdateEpisode(pageNo: Int) = apiService.getUpdateEpisode(pageNo)

    suspend fun getRecentMovieSeries(pageNo: Int, type: String, userId: String) =
        apiService.getRecentMovieSeries(pageNo, type, userId)
}
