/*
 * Sets up App at process start, then applies the saved dark-mode choice as the default night mode.
 */
package com.seldenor.bryx911.bzc

import android.app.Application
import androidx.appcompat.app.AppCompatDelegate

class BryxZoneControlApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        App.init(this)
        AppCompatDelegate.setDefaultNightMode(if (App.darkMode) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO)
    }

}
