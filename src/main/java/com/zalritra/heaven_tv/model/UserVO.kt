/*
 * Holds one user-account response as Gson maps it from JSON: identity, subscription counts and
 * plan, plus forced-logout and maintenance notices all arrive in the same object. Every property
 * is a nullable var, so missing or partial payloads still deserialize, and Serializable lets the
 * whole object travel through Java serialization.
 */
package com.zalritra.heaven_tv.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Because every parameter has a default, Kotlin emits a no-argument constructor that Gson can
 * call, so absent keys keep these defaults, for example an empty string for the counts or false
 * for the flags. The alternate names let payloads using "user_name" or "login_id" still fill name
 * and email.
 */
data class UserVO(

    @SerializedName("status")
    var status: Boolean? = null,

    @SerializedName("message")
    var message: String? = null,

    @SerializedName("user_id")
    var userId: String? = null,

    @SerializedName(value = "name", alternate = ["user_name"])
    var name: String? = null,

    @SerializedName(value = "email", alternate = ["login_id"])
    var email: String? = null,

    @SerializedName("phone")
    var phone: String? = null,

    @SerializedName("password_available")
    var passwordAvailable: Boolean? = null,

    @SerializedName("image_url")
    var imageUrl: String? = null,

    @SerializedName("gender")
    var gender: String? = null,

    @SerializedName("join_date")
    var joinDate: String? = null,

    @SerializedName("last_login")
    var lastLogin: String? = null,

    @SerializedName("remaining_days")
    var remainingDays: Int? = null,

    @SerializedName("expire_date")
    var expireDate: String? = null,

    @SerializedName("movies_count")
    var moviesCount: String? = "",

    @SerializedName("series_count")
    var seriesCount: String? = "",

    @SerializedName("4k_count")
    var fourKCount: String? = "",

    @SerializedName("is_premium")
    var planType: String? = "",

    @SerializedName("plan_name")
    var planName: String? = "",

    @SerializedName("description")
    var planDesc: String? = "",

    @SerializedName("login_title")
    var logoutMessageTitle : String? = "",

    @SerializedName("login_description")
    var logoutMessage : String? = "",

    @SerializedName("is_login")
    var isLogout : Boolean? = false,

    @SerializedName("is_maintenance")
    var isMaintenance : Boolean? = false,

    @SerializedName("maintenance_title")
    var maintenanceTitle : String? = "",

    @SerializedName("maintenance_desc")
    var maintenanceDesc: String? = "",

    @SerializedName("maintenance_photo")
    var maintenanceUrl: String? = ""

): Serializable
