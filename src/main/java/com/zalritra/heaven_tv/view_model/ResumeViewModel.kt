/*
 * Connects screens to the repository for two kinds of work: server requests about watch progress
 * and the watched list, and local reads and writes of saved resume entries. Server calls run in
 * viewModelScope and post their parsed body to a dedicated LiveData on success. Every failure from
 * either server call goes to the one shared error stream. Local resume operations return their Job
 * so callers can wait for them to finish.
 */
package com.zalritra.heaven_tv.view_model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.zalritra.heaven_tv.network.response.CommonResponse
import com.zalritra.heaven_tv.persistence.type_converter.table.ResumeContent
import com.zalritra.heaven_tv.repository.HeavenRepository
import com.zalritra.heaven_tv.utils.ErrorUtil

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@HiltViewModel
class ResumeViewModel @Inject constructor(private val heavenRepository: HeavenRepository) : ViewModel() {
    /**
     * Filled only by getResume, with whatever the repository returns for the requested video id.
     */
    var resumeResponse = MutableLiveData<ResumeContent>()
    /**
     * Shared by both server calls, so observers cannot tell which request failed; postValue keeps
     * only the last value if several arrive before the main thread delivers them.
     */
    private val _errorResponse = MutableLiveData<String>()
    val errorResponse: LiveData<String> get() = _errorResponse
    private val _addLastWatchTimeResponse = MutableLiveData<CommonResponse>()
    val addLastWatchTimeResponse: LiveData<CommonResponse> get() = _addLastWatchTimeResponse

    private val _clearWatchedListResponse = MutableLiveData<CommonResponse>()
    val clearWatchedListResponse: LiveData<CommonResponse>get() = _clearWatchedListResponse
    fun updateWatchMovieTime(
        userID: String,
        videosId: String,
        watchTime: Long,
        seasonID: String,
        episodeID: String,
        isMovieEnd: Boolean,
        videoType: String,
        lastWatchTimeText: String
    ) {
        viewModelScope.launch {
            try {
                val response = heavenRepository.updateWatchMovieTime(
                    userID,
                    videosId,
                    watchTime,
                    seasonID,
                    episodeID,
                    isMovieEnd,
                    videoType,
                    lastWatchTimeText
                )
                if (response.isSuccessful) {
                    // A null body or a false status both count as failures here, even when the
                    // HTTP call itself succeeded.
                    if (response.body()?.status==true){
                        _addLastWatchTimeResponse.postValue(response.body())
                    }else{
                        _errorResponse.postValue(response.body()?.message.toString())
                    }
                } else {
                    // Non-success HTTP codes are turned into text by ErrorUtil, not read from the
                    // body.
                    _errorResponse.postValue(ErrorUtil.parseError(response))
                }
            } catch (e: Exception) {
                // Thrown exceptions, such as connection failures, end up in the same error stream
                // as server-reported errors.
                _errorResponse.postValue(ErrorUtil.parseException(e))
            }
        }
    }

    fun clearWatchedList(userId: String) {
        viewModelScope.launch {
            try {
                val response=heavenRepository.clearWatchedList(userId)
                if (response.isSuccessful){
                    // Unlike updateWatchMovieTime, the body is posted without checking its status.
                    _clearWatchedListResponse.postValue(response.body())
                }else{
                    _errorResponse.postValue(ErrorUtil.parseError(response))
                }
            }catch (e:Exception){
                _errorResponse.postValue(ErrorUtil.parseException(e))
            }
        }
    }

     /**
      * Joining the returned Job before reading resumeResponse still does not ensure delivery,
      * because postValue hands the value to the main thread later.
      */
     fun getResume(videoId: String): Job {
        return viewModelScope.launch {
            val result= heavenRepository.getResume(videoId)
            resumeResponse.postValue(result)
        }
    }

    fun insertResume(resumeContent: ResumeContent): Job {
        return viewModelScope.launch {
            heavenRepository.insertResume(resumeContent)
        }
    }

    fun deleteResume(videoId:String): Job {
       return viewModelScope.launch {
           heavenRepository.deleteResume(videoId)
       }
    }

    fun deleteAllResume(): Job {
        return viewModelScope.launch {
            heavenRepository.deleteAllResume()
        }
    }
}
