/*
 * Covers start-up: the launcher entry, the hidden demo mode and the dark-mode setting. The
 * dark-mode test follows the setting through a recreation and through a fresh start of the
 * application. Activities are built directly with Robolectric, and each test reads what they show
 * or what AppCompatDelegate holds.
 */
package com.seldenor.bryx911.bzc

import android.content.Intent
import android.content.res.Configuration
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.seldenor.bryx911.bzc.login.LoginActivity
import com.seldenor.bryx911.bzc.settings.SettingsActivity
import com.seldenor.bryx911.bzc.zone.UnitListAdapter
import com.seldenor.bryx911.bzc.zone.ZoneControlActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

class StartTest : AppTest() {
    @Test
    fun launcherShowsTheLoginScreen() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is BryxZoneControlApplication)
        // The launcher intent is resolved from the manifest, so this checks the declared launcher
        // activity, not only a class.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(LoginActivity::class.java.name, launch.component!!.className)
        val login = Robolectric.buildActivity(LoginActivity::class.java, launch).setup().get()
        assertEquals("Bryx Zone Control", login.findViewById<TextView>(R.id.loginActivityTitleView).text)
        assertEquals("Single Zone Mode", login.findViewById<TextView>(R.id.loginActivityModeButton).text)
    }

    @Test
    fun tenTapsOnTheTitleOpenTheDemoZone() {
        val login = login()
        // Nine taps must show nothing; only the tenth turns demo mode on.
        repeat(9) { click(login, R.id.loginActivityTitleView) }
        assertEquals(null, snackbar(login))
        click(login, R.id.loginActivityTitleView)
        waitFor("the snackbar") { snackbar(login) == "Activated Demo Mode" }
        val zone = started(ZoneControlActivity::class.java)
        waitFor("the demo zone") { zone.unitList.adapter != null }
        val units = (zone.unitList.adapter as UnitListAdapter).units
        // These units differ from the stub server's bay zone, which shows the demo zone does not
        // come from the server.
        assertEquals(listOf("Unit 1" to true, "Unit 2" to false, "Unit 3" to true), units.map { it.name to it.active })
        zone.saveButton.performClick()
        // A demo save still goes through the disabled-then-enabled button cycle.
        assertFalse(zone.saveButton.isEnabled)
        waitFor("the save") { zone.saveButton.isEnabled }
    }

    @Test
    fun darkModeSwitchIsKeptAndApplied() {
        // The controller is kept so the same screen can be recreated later.
        val controller = Robolectric.buildActivity(SettingsActivity::class.java, Intent()).setup()
        // Looks the switch up on each call, because recreate gives a new activity and fragment.
        fun switch() = (controller.get().supportFragmentManager.findFragmentById(R.id.activity_settings_content)
                as PreferenceFragmentCompat).findPreference<SwitchPreferenceCompat>("dark_mode")!!
        // Turning the switch on sets the process-wide night mode at once.
        switch().performClick()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // Android recreates the screen for the new night mode
        controller.recreate()
        assertTrue(switch().isChecked)
        // A fresh start, where night mode follows the system, applies the saved value
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        // Running onCreate again replays start-up, which must read the saved value back.
        RuntimeEnvironment.getApplication().onCreate()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // The new screen's configuration must carry the night bit, not only the delegate's
        // setting.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, login().resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
        // Still reads the recreated settings screen; turning the switch off must clear the saved
        // flag and force day mode.
        switch().performClick()
        assertFalse(App.darkMode)
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
    }
}
