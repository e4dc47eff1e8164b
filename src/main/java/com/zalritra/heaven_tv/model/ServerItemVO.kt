/*
 * Gson model of what the player screen is launched with: the links (a series' episodes or a
 * movie's servers), the current one by index and by URL, and the title and description;
 * currentVideoLink is meant to be serverLink[currentEpisode].fileUrl.
 */
package com.zalritra.heaven_tv.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ServerItemVO(

    @SerializedName("server_link")
    var serverLink: ArrayList<VideoVO>? = null,

    @SerializedName("video_type")
    var videoType: String? = null,

    @SerializedName("current_episode")
    var currentEpisode: Int? = null,

    @SerializedName("video_id")
    var videoId: String? = null,

    @SerializedName("current_video_link")
    var currentVideoLink: String? = null,

    @SerializedName("title")
    var title: String? = null,

    @SerializedName("desc_info")
    var descInfo: String? = null,

    @SerializedName("is_adult")
    var isAdult: String? = null

): Serializable
