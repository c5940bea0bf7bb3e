/*
 * Loads the settings screen from R.xml.settings and wires up two preferences. "sign_out" deletes
 * the key through the API, removes it from App and then opens the login screen. The "dark_mode"
 * switch stores the choice in App.darkMode and applies the matching night mode.
 */
package com.seldenor.bryx911.bzc.settings

import android.os.Bundle
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.seldenor.bryx911.bzc.App
import com.seldenor.bryx911.bzc.R
import com.seldenor.bryx911.bzc.api.Bryx

class SettingsFragment: PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.settings, rootKey)

        // If the XML has no preference with this key, the ?.let skips the wiring without any
        // error.
        findPreference<Preference>("sign_out")?.let {
            it.setOnPreferenceClickListener {
                Bryx.api.deleteKey()
                App.removeApiKey()
                startActivity(App.loginIntent(false))
                true
            }
        }

        findPreference<SwitchPreferenceCompat>("dark_mode")?.let {
            it.isChecked = App.darkMode
            it.setOnPreferenceChangeListener { _, newValue ->
                App.darkMode = newValue == true
                if (newValue == true) AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                else AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                // Returning false stops the framework from saving or applying the new value
                // itself. isChecked is set from App.darkMode each time the preferences are
                // created.
                false
            }
        }
    }
}
