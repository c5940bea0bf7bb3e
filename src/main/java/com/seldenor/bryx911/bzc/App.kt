/*
 * Holds app-wide access to the Application instance and its default SharedPreferences, and builds
 * the Intents used to move between screens. init must run first, because every other member reads
 * the lateinit app and throws before it is set; BryxZoneControlApplication.onCreate calls it.
 * Stored values such as the API key, single-zone mode, dark mode and auto start are read fresh
 * from preferences on each access, so a write made on one screen is seen by the next read
 * anywhere.
 */
package com.seldenor.bryx911.bzc

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences

import androidx.preference.PreferenceManager

import com.seldenor.bryx911.bzc.lighting.LightControlActivity
import com.seldenor.bryx911.bzc.login.LoginActivity
import com.seldenor.bryx911.bzc.scu.ScuListActivity
import com.seldenor.bryx911.bzc.settings.SettingsActivity
import com.seldenor.bryx911.bzc.support.SupportActivity
import com.seldenor.bryx911.bzc.support.SupportType
import com.seldenor.bryx911.bzc.zone.ZoneControlActivity

object App {
    private const val API_KEY_KEY = "com.seldenor.bryx911.bzc.api_key"
    private const val SINGLE_ZONE_MODE_KEY = "com.seldenor.bryx911.bzc.single_zone_mode"

    private lateinit var app: BryxZoneControlApplication

    const val DEMO_MODE = "com.seldenor.bryx911.bzc.demo"

    fun init(application: BryxZoneControlApplication) {
        app = application
    }

    fun getString(id: Int): String {
        return app.getString(id)
    }

    private val prefs: SharedPreferences
        get() = PreferenceManager.getDefaultSharedPreferences(app)

    /**
     * commit writes synchronously, so the key is stored before the caller goes on, for example to
     * Bryx.api, which picks Demo or RealApi from this value.
     */
    fun saveApiKey(key: String) {
        prefs.edit().putString(API_KEY_KEY, key).commit()
    }

    fun removeApiKey() {
        prefs.edit().remove(API_KEY_KEY).commit()
    }

    val apiKey: String?
        get() = prefs.getString(API_KEY_KEY, null)

    /**
     * Defaults to true when never set; CodeWebsocket reads it when built to choose the
     * subscription type.
     */
    var singleZoneMode: Boolean
        get() = prefs.getBoolean(SINGLE_ZONE_MODE_KEY, true)
        set(singleZone) {
            prefs.edit().putBoolean(SINGLE_ZONE_MODE_KEY, singleZone).apply()
        }

    fun zoneIntent(zoneId: String?): Intent {
        val intentZones = Intent(app, ZoneControlActivity::class.java)
        intentZones.putExtra(ZoneControlActivity.ZONEID, zoneId)
        // With no zone, the zone screen becomes the root of a fresh task, clearing whatever was
        // below it.
        if (zoneId == null) {
            intentZones.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        return intentZones
    }

    val scuIntent: Intent
        get() = Intent(app, ScuListActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

    fun lightingIntent(zoneId: String?, zoneName: String?): Intent {
        val intent = Intent(app, LightControlActivity::class.java)
        intent.putExtra("zoneId", zoneId)
        intent.putExtra("zoneName", zoneName)
        return intent
    }

    fun getSettingsIntent(): Intent {
        return Intent(app, SettingsActivity::class.java)
    }

    /**
     * forced is sent as the "alert" extra; BaseActivity.noApiKey passes true after dropping the
     * key.
     */
    fun loginIntent(forced: Boolean): Intent {
        return Intent(app, LoginActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            .putExtra("alert", forced)
    }

    fun getSupportIntent(type: SupportType): Intent {
        return Intent(app, SupportActivity::class.java).putExtra(SupportActivity.supportTypeKey, type.name)
    }

    var darkMode: Boolean
        get() = prefs.getBoolean("dark_mode", false)
        set(value) {
            prefs.edit().putBoolean("dark_mode", value).apply()
        }

    var autoStart: Boolean
        get() = prefs.getBoolean("auto_start", false)
        set(value) {
            prefs.edit().putBoolean("auto_start", value).apply()
        }

    val dev: Boolean
        get() = false
}
