/*
 * Reads the signed-in user, kept as Gson JSON under USER in a private preference file; init must
 * run first, as HeavenApp does, or getUser throws UninitializedPropertyAccessException.
 */
package com.zalritra.heaven_tv.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.zalritra.heaven_tv.model.UserVO

object PreferenceUtil {
    const val PREFERENCES = "heaven_tv"
    const val USER = "user"
    private lateinit var preferences: SharedPreferences

    fun init(context: Context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    }

    /** The signed-in user as saved, or null. */
    fun getUser(): UserVO? = preferences.getString(USER, null)?.let { Gson().fromJson(it, UserVO::class.java) }
}
