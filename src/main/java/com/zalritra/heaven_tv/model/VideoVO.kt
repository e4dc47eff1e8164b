/*
 * One playable link with its label; the two ids default to empty strings rather than null, and
 * isChecked marks the row ServerAdapter shows as current.
 */
package com.zalritra.heaven_tv.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class VideoVO(

    @SerializedName("video_file_id")
    var videoFileId: String? = "",

    @SerializedName("file_url")
    var fileUrl: String? = null,

    @SerializedName("label")
    var label: String? = null,

    @SerializedName("seasons_id")
    var seasonsId: String? = "",

    @SerializedName("is_checked")
    var isChecked: Boolean = false

): Serializable
