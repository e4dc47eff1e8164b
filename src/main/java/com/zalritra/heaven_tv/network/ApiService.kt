/*
 * Retrofit description of the backend: each suspend call returns the raw Response, so callers
 * check isSuccessful and read errorBody themselves, as ErrorUtil does, instead of catching
 * HttpException. POSTs send form fields; lists come a page at a time.
 */
package com.zalritra.heaven_tv.network

import com.zalritra.heaven_tv.model.MovieVO
import com.zalritra.heaven_tv.model.UserVO
import com.zalritra.heaven_tv.network.response.CommonResponse
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {

    @FormUrlEncoded
    @POST("api/account")
    suspend fun getSubscribeUser(
        @Field("user_id") userId: String,
        @Field("device_id") deviceId: String
    ): Response<UserVO>

    @GET("api/updated_episodes")
    suspend fun getUpdateEpisode(@Query("page") pageNo: Int): Response<ArrayList<MovieVO>>

    @GET("api/recent")
    suspend fun getRecentMovieSeries(
        @Query("page") pageNo: Int,
        @Query("type") type: String,
        @Query("user_id") userId: String
    ): Response<ArrayList<MovieVO>>

    /**
     * Field values go out as their toString, so isComplete is sent as true or false; the tests
     * expect empty season_id and episode_id for a movie and last_watch_time as hh:mm:ss, e.g.
     * 01:35:00 for a pause near 5 700 000 ms.
     */
    @FormUrlEncoded
    @POST("api/watch_time")
    suspend fun updateWatchMovieTime(
        @Field("user_id") userId: String,
        @Field("video_id") videoId: String,
        @Field("watch_time") watchTime: Long,
        @Field("season_id") seasonId: String,
        @Field("episode_id") episodeId: String,
        @Field("is_complete") isComplete: Boolean,
        @Field("type") videoType: String,
        @Field("last_watch_time") lastWatchTime: String
    ): Response<CommonResponse>

    @FormUrlEncoded
    @POST("api/clear_watched")
    suspend fun clearWatchedList(@Field("user_id") userId: String): Response<CommonResponse>
}
