/*
 * Status and message of the write endpoints, also read from error bodies by ErrorUtil.
 */
package com.zalritra.heaven_tv.network.response

import com.google.gson.annotations.SerializedName

data class CommonResponse(

    @SerializedName("status")
    var status: Boolean? = null,

    @SerializedName("message")
    var message: String? = null
)
