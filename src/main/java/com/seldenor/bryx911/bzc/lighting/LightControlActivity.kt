/*
 * Provides a screen that turns the lights of one zone on or off, taking the zone id and name from
 * the launching intent's extras. Both buttons route into submitChange, which sends the request
 * through Bryx.api.updateLights. Its callback shows the result on the UI thread. A successful
 * update closes the screen, while a failed one leaves it open for another try. The spinner's
 * selected label is turned into a hex color string only when switching on.
 */
package com.seldenor.bryx911.bzc.lighting

import android.os.Bundle
import android.widget.Button
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.Toast

import com.seldenor.bryx911.bzc.App
import com.seldenor.bryx911.bzc.BaseActivity
import com.seldenor.bryx911.bzc.R
import com.seldenor.bryx911.bzc.api.Bryx
import com.seldenor.bryx911.bzc.utils.DialogUtils

class LightControlActivity : BaseActivity() {
    override fun getHiddenItems() = listOf(R.id.menu_action_refresh, R.id.menu_action_lights)
    override fun getContentId() = R.layout.activity_lighting

    /**
     * Stays null when the intent has no "zoneId" extra, and is passed to updateLights as it is.
     */
    private var zoneId: String? = null
    private var zoneName: String? = null
    lateinit var brightness: SeekBar
    lateinit var colors: Spinner
    lateinit var onButton: Button
    lateinit var offButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        zoneId = intent.getStringExtra("zoneId")
        zoneName = intent.getStringExtra("zoneName")

        brightness = findViewById(R.id.brightness_seek_bar)
        colors = findViewById(R.id.lighting_color_spinner)
        onButton = findViewById(R.id.lighting_on_button)
        offButton = findViewById(R.id.lighting_off_button)

        DialogUtils.onClick(onButton) { submitChange(true) }
        DialogUtils.onClick(offButton) { submitChange(false) }
    }

    override fun onStart() {
        super.onStart()
        // Checked on each start, so a key that is cleared while the screen sits in the background
        // is still caught on return.
        if (App.apiKey == null) {
            noApiKey()
        }
    }

    override fun onResume() {
        super.onResume()
        // The title is set only when a zone name arrived; otherwise the action bar keeps its
        // current title.
        zoneName?.let {
            supportActionBar?.title = "$zoneName Lights"
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
    }

    private fun submitChange(turnOn: Boolean) {
        // The UI work is wrapped in runOnUiThread so that the toasts and finish() run on the main
        // thread whichever thread invokes the callback.
        val callback: (Boolean)->Unit  = { success ->
            runOnUiThread {
                if (success) {
                    Toast.makeText(this, "Lights Updated", Toast.LENGTH_SHORT).show()
                    finish()
                } else {
                    Toast.makeText(this, "Failed to update lights", Toast.LENGTH_SHORT).show()
                }
            }
        }

        if (turnOn) {
            // Sends the seek bar's raw progress value, within whatever range the layout gives the
            // SeekBar.
            Bryx.api.updateLights(this, zoneId, color(), true, brightness.progress, callback)
        } else {
            // Turning off sends black at zero brightness
            Bryx.api.updateLights(this, zoneId, "#000000", false, 0, callback)
        }
    }

    private fun color(): String {
        // Matches the selected item against the label strings; any other item, or null when
        // nothing is selected, falls through to the last color.
        return when (colors.selectedItem) {
            "Bright" -> "#fff5e6"
            "Warm" -> "#fff1dc"
            "Daylight" -> "#ffffff"
            else -> "#ffd6aa"
        }
    }
}
