/*
 * Shows one zone's units in a list and lets the user save them back through Bryx.api. onResume
 * redraws the cached zone if there is one; otherwise it calls loadZone. loadZone blanks the screen
 * with resetUi, fetches the zone, caches it in zone and hands it to onZone, which fills the views
 * on the UI thread. Saving disables the button until the API callback restores it. Each API call
 * that returns false leads to noApiKey.
 */
package com.seldenor.bryx911.bzc.zone

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.seldenor.bryx911.bzc.App
import com.seldenor.bryx911.bzc.BaseActivity
import com.seldenor.bryx911.bzc.R
import com.seldenor.bryx911.bzc.api.Bryx
import com.seldenor.bryx911.bzc.api.models.scu.ZoneLightBehavior
import com.seldenor.bryx911.bzc.utils.DialogUtils.onClick

class ZoneControlActivity : BaseActivity() {
    companion object {
        const val ZONEID = "zoneId"
        const val ZONENAME = "zoneName"
    }

    override fun getHiddenItems(): List<Int> {
        // While zone is still null, neither comparison matches, so the lights item stays hidden
        // until a zone with smart or dumb behavior has loaded.
        return if (zone?.lightBehavior != ZoneLightBehavior.smart && zone?.lightBehavior != ZoneLightBehavior.dumb)
            listOf(R.id.menu_action_lights)
        else emptyList()
    }

    override fun getContentId() = R.layout.activity_zone_control

    private var zoneId: String? = null

    private var zone: Zone? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This may be null when the extra is missing, and it is passed unchanged to every API
        // call.
        zoneId = intent.getStringExtra(ZONEID)


        unitList = findViewById(R.id.zoneControlActivityUnitsList)
        progressBar = findViewById(R.id.zoneControlActivityProgressBar)
        unitsTextView = findViewById(R.id.zoneControlActivityUnitsTitleView)
        saveButton = findViewById(R.id.zoneControlActivitySaveButton)

        unitList.layoutManager = LinearLayoutManager(this)

        saveButton.onClick {
            zone?.let {
                saveButton.isEnabled = false
                saveButton.text = getString(R.string.saving)

                // The callback switches to the UI thread because it restores the button's views.
                if (!Bryx.api.saveZoneUnits(this, zoneId, it) {
                            runOnUiThread {
                                saveButton.isEnabled = true
                                saveButton.text = getString(R.string.save)
                            }
                        })
                    noApiKey()
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // The elvis operator calls noApiKey only when App.apiKey is null.
        App.apiKey ?: noApiKey()
    }

    override fun onResume() {
        super.onResume()

        if (App.singleZoneMode) {
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
            supportActionBar?.setHomeButtonEnabled(false)
        } else {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setHomeButtonEnabled(true)
        }

        // A cached zone is redrawn without a network call, so only the first resume or an explicit
        // refresh fetches.
        zone?.let {
            onZone(it)
        } ?: loadZone()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Before the zone loads, the name passed here is null.
            R.id.menu_action_lights -> startActivity(App.lightingIntent(zoneId, zone?.name))
            R.id.menu_action_refresh -> loadZone()
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
        return true
    }

    lateinit var unitList: RecyclerView
    lateinit var progressBar: ProgressBar
    lateinit var unitsTextView: TextView
    lateinit var saveButton: Button

    private fun resetUi() {
        // Rebuilds the options menu so that it matches the zone state after the change.
        invalidateOptionsMenu()

        progressBar.visibility = View.VISIBLE
        supportActionBar?.title = ""
        unitList.adapter = null
        unitsTextView.visibility = View.GONE
        saveButton.isEnabled = false
    }

    private fun onZone(zone: Zone) {
        // onZone is called from the getZone callback, which may not run on the UI thread.
        runOnUiThread {
            invalidateOptionsMenu()

            progressBar.visibility = View.GONE
            supportActionBar?.title = zone.name
            unitList.adapter = UnitListAdapter(zone.units)
            unitsTextView.visibility = View.VISIBLE
            saveButton.isEnabled = true
            saveButton.text = getString(R.string.save)
        }
    }

    private fun loadZone() {
        resetUi()
        if (!Bryx.api.getZone(this, zoneId) {
                    val zone = Zone(it)
                    // The zone is cached before drawing, so later resumes and getHiddenItems see
                    // it.
                    this.zone = zone
                    onZone(zone)
                })
            noApiKey()
    }
}
