/*
 * Turns failed responses and thrown exceptions into messages to show.
 */
package com.zalritra.heaven_tv.utils

import com.google.gson.Gson
import com.zalritra.heaven_tv.network.response.CommonResponse
import retrofit2.Response

object ErrorUtil {

    /** The error body's message, else the HTTP status. */
    fun parseError(response: Response<*>): String {
        val body = response.errorBody()?.string()
        // A body that is not JSON or has no message gives null, so the fallback reads e.g. Error
        // 404 Not Found; trim drops the space an empty reason phrase leaves.
        val message = runCatching { Gson().fromJson(body, CommonResponse::class.java)?.message }.getOrNull()
        return message ?: "Error ${response.code()} ${response.message()}".trim()
    }

    fun parseException(e: Exception): String = e.message ?: e.javaClass.simpleName
}
