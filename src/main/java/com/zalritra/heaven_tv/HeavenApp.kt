/*
 * Hilt's application class; onCreate opens PreferenceUtil's storage before any activity can ask
 * for the saved user.
 */
package com.zalritra.heaven_tv

import android.app.Application
import com.zalritra.heaven_tv.utils.PreferenceUtil
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class HeavenApp : Hilt_HeavenApp() {
    override fun onCreate() {
        super.onCreate()
        PreferenceUtil.init(this)
    }
}
