/*
 * Loads a subscribed user's account for a given device through the repository and exposes the
 * result as observable state. Each getMyAccount call runs in viewModelScope and writes to exactly
 * one stream: the user on success, or a parsed message in errorResponse.
 */
package com.zalritra.heaven_tv.view_model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalritra.heaven_tv.model.UserVO
import com.zalritra.heaven_tv.repository.MovieRepository
import com.zalritra.heaven_tv.utils.ErrorUtil
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class MyAccountViewModel @Inject constructor(private val repository: MovieRepository):
        ViewModel() {

    private val _myAccountResponse: MutableLiveData<UserVO?> = MutableLiveData()
    private val _errorResponse: MutableLiveData<String?> = MutableLiveData()

    val myAccountResponse: LiveData<UserVO?>
        get() = _myAccountResponse

    val errorResponse: LiveData<String?>
        get() = _errorResponse

    fun getMyAccount(userId: String,deviceId:String){
        viewModelScope.launch {
            try {
                val response = repository.getSubscribeUser(userId,deviceId)
                if (response.isSuccessful){
                    // Retrofit's body() can be null even on success, so observers must handle a
                    // null user.
                    _myAccountResponse.postValue(response.body())
                }else{
                    // Non-2xx replies are turned into a message here rather than thrown.
                    _errorResponse.postValue(ErrorUtil.parseError(response))
                }
            }catch (e:Exception){
                _errorResponse.postValue(ErrorUtil.parseException(e))
            }
        }
    }
}
