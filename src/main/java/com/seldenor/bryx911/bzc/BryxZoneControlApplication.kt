package com.seldenor.bryx911.bzc

import android.app.Application

class BryxZoneControlApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Must run before anything uses App, which keeps this instance for context and
        // preferences.
        App.init(this)
    }

}
