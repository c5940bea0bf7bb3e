/*
 * Runs the pairing screen shown while no API key is stored. While the screen is resumed, it
 * watches a websocket that sends a pairing code to display and, later, an API key. A received key
 * is saved and the next screen opened. That screen depends on single-zone mode, which the mode
 * button toggles and onStart resets to true. onResume starts the watch and onPause stops it. A
 * hidden gesture of ten taps on the title signs in with the demo-mode key instead.
 */
package com.seldenor.bryx911.bzc.login

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton

import com.seldenor.bryx911.bzc.App
import com.seldenor.bryx911.bzc.BaseActivity
import com.seldenor.bryx911.bzc.R
import com.seldenor.bryx911.bzc.api.CodeWebsocket
import com.seldenor.bryx911.bzc.api.Websocket
import com.seldenor.bryx911.bzc.utils.DialogUtils
import com.seldenor.bryx911.bzc.utils.dev
import com.seldenor.bryx911.bzc.utils.doIn

class LoginActivity : BaseActivity() {
    override fun getContentId() = R.layout.activity_login

    private lateinit var codeView: TextView
    private lateinit var titleView: TextView
    private lateinit var modeButton: AppCompatButton
    /**
     * Counts taps on the title for the demo-mode gesture; it lives as long as this activity
     * instance.
     */
    private var demoCount: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.hide()
        codeView = findViewById(R.id.loginActivityCodeView)
        titleView = findViewById(R.id.loginActivityTitleView)
        modeButton = findViewById(R.id.loginActivityModeButton)

        dev {
            // Inside the dev block, tapping the code view displays the fixed code "PAIR" through
            // the same path as a socket code.
            DialogUtils.onClick(codeView) { onCode("PAIR") }
        }

        // Ten taps on the title switch to demo mode
        DialogUtils.onClick(titleView) {
            demoCount += 1
            // Every tap from the tenth on passes this check and schedules an authSuccess with
            // App.DEMO_MODE, after a doIn(2) delay that leaves the snackbar visible first.
            if (demoCount >= 10) {
                snackbar("Activated Demo Mode")
                doIn(2) {
                    authSuccess(App.DEMO_MODE)
                }
            }
        }
        DialogUtils.onClick(modeButton) {
            App.singleZoneMode = !App.singleZoneMode
            // After the mode flips, the code watch is restarted so that a fresh one begins under
            // the new mode.
            restartWebsocket()
            runOnUiThread {
                modeButton.text = App.getString(when(App.singleZoneMode) {
                    true -> R.string.single_zone_mode
                    false -> R.string.all_zones_mode
                })
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // With a stored key, pairing is skipped straight away; without one, each start resets to
        // single-zone mode.
        if (App.apiKey != null) {
            startNextActivity()
        } else {
            App.singleZoneMode = true
        }
    }

    override fun onResume() {
        super.onResume()
        // A stored key means onStart has already moved on, so no socket watch is started.
        if (App.apiKey != null) {
            return
        }

        restartWebsocket()

        if (intent.getBooleanExtra("alert", false)) {
            snackbar(R.string.forced_sign_out)
        }
    }

    override fun onPause() {
        super.onPause()
        Websocket.stopWatchingCode()
    }

    private fun restartWebsocket() {
        // Any current watch is stopped before a new one begins.
        Websocket.stopWatchingCode()
        Websocket.watchCode {
            // Code messages update the display and Key messages finish pairing; any other message
            // is ignored.
            when(it) {
                is CodeWebsocket.Message.Code -> {
                    onCode(it.code)
                }
                is CodeWebsocket.Message.Key -> {
                    authSuccess(it.key)
                }
                else -> null
            }
        }
    }

    fun onCode(code: String) = runOnUiThread {
        // Spaces the characters apart, e.g. "AB12" becomes "A  B  1  2".
        codeView.text = code.toCharArray().joinToString(separator = "  ")
    }

    fun authSuccess(key: String) {
        // The watch is stopped before the key is saved and the screen left.
        Websocket.stopWatchingCode()
        App.saveApiKey(key)
        startNextActivity()
    }

    private fun startNextActivity() {
        // Single-zone mode opens the zone screen with a null argument; otherwise App.scuIntent is
        // started.
        if (App.singleZoneMode) {
            startActivity(App.zoneIntent(null))
        } else {
            startActivity(App.scuIntent)
        }
    }
}
