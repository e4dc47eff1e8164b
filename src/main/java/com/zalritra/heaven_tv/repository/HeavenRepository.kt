/*
 * Passes the player's watch-time and clear requests straight to ApiService, returning the raw
 * Response, and resume-point reads and writes to ResumeDao; nothing is cached or moved between
 * threads here, since Retrofit and Room suspend calls leave the caller's thread themselves.
 */
package com.zalritra.heaven_tv.repository

import com.zalritra.heaven_tv.network.ApiService
import com.zalritra.heaven_tv.persistence.ResumeDao
import com.zalritra.heaven_tv.persistence.type_converter.table.ResumeContent
import javax.inject.Inject

class HeavenRepository @Inject constructor(
    private val apiService: ApiService,
    private val resumeDao: ResumeDao
) {

    /**
     * isMovieEnd goes out as is_complete and lastWatchTimeText as last_watch_time.
     */
    suspend fun updateWatchMovieTime(
        userID: String,
        videosId: String,
        watchTime: Long,
        seasonID: String,
        episodeID: String,
        isMovieEnd: Boolean,
        videoType: String,
        lastWatchTimeText: String
    ) = apiService.updateWatchMovieTime(
        userID, videosId, watchTime, seasonID, episodeID, isMovieEnd, videoType, lastWatchTimeText
    )

    suspend fun clearWatchedList(userId: String) = apiService.clearWatchedList(userId)

    suspend fun getResume(videoId: String) = resumeDao.getResume(videoId)

    suspend fun insertResume(resumeContent: ResumeContent) = resumeDao.insertResume(resumeContent)

    suspend fun deleteResume(videoId: String) = resumeDao.deleteResume(videoId)

    suspend fun deleteAllResume() = resumeDao.deleteAllResume()
}
