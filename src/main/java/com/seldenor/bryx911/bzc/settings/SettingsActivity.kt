package com.seldenor.bryx911.bzc.settings

import com.seldenor.bryx911.bzc.BaseActivity
import com.seldenor.bryx911.bzc.R
import android.os.Bundle

class SettingsActivity: BaseActivity() {

    private val contentId = R.layout.activity_settings;
    override fun getContentId(): Int {
        return contentId
    }

    /**
     * This screen is the settings page itself, has nothing to refresh and no zone with lights, so
     * these items are hidden.
     */
    private val hiddenItems = listOf(
        R.id.menu_action_settings,
        R.id.menu_action_refresh,
        R.id.menu_action_lights,
    )

    override fun getHiddenItems(): List<Int> {
        return hiddenItems
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Replace swaps out any fragment already in the container for a fresh one.
        supportFragmentManager.beginTransaction()
            .replace(R.id.activity_settings_content, SettingsFragment())
            .commit()

        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }
}
