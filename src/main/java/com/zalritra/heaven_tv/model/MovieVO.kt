/*
 * Gson model of a title in the updated-episode and recent lists; absent keys stay null, and
 * Serializable lets it travel as an Intent extra.
 */
package com.zalritra.heaven_tv.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class MovieVO(

    @SerializedName("id")
    var id: String? = null,

    @SerializedName("title")
    var title: String? = null,

    @SerializedName("type")
    var type: String? = null,

    @SerializedName("last_watch_time")
    var lastWatchTime: String? = null

): Serializable
