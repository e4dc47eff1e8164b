/*
 * Fetches two paged movie lists, updated episodes and recent movies or series for a type and user,
 * and publishes each through its own LiveData. Every request runs in viewModelScope, so it is
 * cancelled when the view model is cleared. Each successful page replaces the previous value
 * rather than adding to it, so any accumulation across pages belongs to the observer.
 */
package com.zalritra.heaven_tv.view_model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalritra.heaven_tv.model.MovieVO
import com.zalritra.heaven_tv.repository.HeavenRepository
import com.zalritra.heaven_tv.repository.MovieRepository
import com.zalritra.heaven_tv.utils.ErrorUtil
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class RecentViewModel @Inject constructor(private val repository: MovieRepository, private val heavenRepository: HeavenRepository):
    ViewModel() {

    /**
     * Both requests post failures here, so an error value alone doesn't show which call failed.
     */
    private val _errorResponse : MutableLiveData<String?> = MutableLiveData()
    private val _allUpdateEpisodeResponse:MutableLiveData<ArrayList<MovieVO>?> = MutableLiveData()
    private val _allRecentMovieSeriesResponse:MutableLiveData<ArrayList<MovieVO>?> = MutableLiveData()

    val errorResponse: LiveData<String?>
        get() = _errorResponse

    val allUpdateEpisodeResponse: LiveData<ArrayList<MovieVO>?>
        get() = _allUpdateEpisodeResponse

    val allRecentMovieSeriesResponse: LiveData<ArrayList<MovieVO>?>
        get() = _allRecentMovieSeriesResponse

    fun getUpdateEpisode(pageNo:Int){
        viewModelScope.launch {
            try {
             val response = repository.getUpdateEpisode(pageNo)
                if (response.isSuccessful){
                    // postValue lets this be set off the main thread; if several posts land before
                    // dispatch, observers see only the last.
                    _allUpdateEpisodeResponse.postValue(response.body())
                }else{
                    _errorResponse.postValue(ErrorUtil.parseError(response))
                }
            }catch (e:Exception){
                // Network and parsing failures thrown by the suspend call end up here instead of
                // crashing the coroutine.
                _errorResponse.postValue(ErrorUtil.parseException(e))
            }
        }
    }


    /**
     * pageNo, type and userId are passed through unchanged; the request uses the same success,
     * error and exception handling as getUpdateEpisode.
     */
    fun getRecentAndMovieSeries(pageNo:Int,type:String,userId: String){
        viewModelScope.launch {
            try {
                val response = repository.getRecentMovieSeries(pageNo,type,userId)
                if (response.isSuccessful){
                    _allRecentMovieSeriesResponse.postValue(response.body())
                }else{
                    _errorResponse.postValue(ErrorUtil.parseError(response))
                }
            }catch (e:Exception){
                _errorResponse.postValue(ErrorUtil.parseException(e))
            }
        }
    }


}
