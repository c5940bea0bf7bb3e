/*
 * Shows a form for one SupportType, named by an intent extra, and sends the email, the description
 * and base64 attachments from the cache directory to the support API. Support.supportAlert opens
 * it with requestId; on a successful send it sets RESULT_OK and finishes. Any attachment file that
 * is missing is sent as null, so the form still works without them.
 */
package com.seldenor.bryx911.bzc.support

import android.app.Activity
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import com.seldenor.bryx911.bzc.BaseActivity
import com.seldenor.bryx911.bzc.R
import com.seldenor.bryx911.bzc.api.Bryx
import com.seldenor.bryx911.bzc.utils.DialogUtils
import com.seldenor.bryx911.bzc.utils.getVisibility
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.Locale

class SupportActivity : BaseActivity() {

    private val TAG = "SupportActivity"

    /**
     * These are assigned in onCreate only after a valid type is found; onStart and the send
     * handler depend on that.
     */
    private lateinit var emailField: EditText
    private lateinit var bodyField: EditText
    private lateinit var sendButton: Button
    private lateinit var progressBar: ProgressBar

    override fun getContentId() = R.layout.activity_send_support

    override fun getHiddenItems() = listOf(
        R.id.menu_action_refresh,
        R.id.menu_action_settings,
        R.id.menu_action_support,
        R.id.menu_action_lights)

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // A missing extra gives null and closes the screen, but a name that matches no constant
        // makes valueOf throw.
        val type = intent
            ?.getStringExtra(supportTypeKey)
            ?.let { SupportType.valueOf(it) }

        if (type === null) {
            snackbar(R.string.contact_us_could_not_open)
            finish()
            return
        }

        setTitle(getString(type.commonName))

        emailField = findViewById(R.id.activitySupportEmail)
        bodyField = findViewById(R.id.activitySupportBody)
        bodyField.hint = getString(
            R.string.contact_us_description_placeholder,
            getString(type.commonName).lowercase(Locale.getDefault()))

        sendButton = findViewById(R.id.activitySupportSendButton)
        progressBar = findViewById(R.id.activitySupportProgressBar)

        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        DialogUtils.onClick(sendButton) {
            // Email is checked first, so an empty email is flagged before an empty body; text made
            // only of whitespace counts as blank.
            if (emailField.text.isBlank()) {
                emailField.error = getString(R.string.contact_us_required)

            } else if (bodyField.text.isBlank()) {
                snackbar(R.string.contact_us_provide_description)

            } else {

                // The send button stays hidden until the API callback turns loading off again.
                setLoadingState(true)

                // Each file is read whole into memory and encoded without line breaks; a missing
                // file quietly gives null, and other read errors are logged.
                val (screenshotFile, screenshot) = try {
                    val screenshotFile = File(cacheDir, "screenshot.jpg")
                    screenshotFile to Base64.encodeToString(screenshotFile.readBytes(), Base64.NO_WRAP)
                } catch (ex: FileNotFoundException) {
                    null to null
                } catch (ex: IOException) {
                    Log.w(TAG, "Failed to read screenshot file: $ex")
                    null to null
                }

                val deviceInfoFile = File(cacheDir, "deviceInfo.txt")
                val deviceInfo = try {
                    Base64.encodeToString(deviceInfoFile.readBytes(), Base64.NO_WRAP)
                } catch (ex: FileNotFoundException) {
                    null
                } catch (ex: IOException) {
                    Log.w(TAG, "Failed to read device info file: $ex")
                    null
                }

                // The ".0" file goes out as logData and the ".1" file as previousLogData.
                val logFile = File(cacheDir, "bryxLogs.txt.0")
                val log = try {
                    Base64.encodeToString(logFile.readBytes(), Base64.NO_WRAP)
                } catch (ex: FileNotFoundException) {
                    null
                } catch (ex: IOException) {
                    Log.w(TAG, "Failed to read log file: $ex")
                    null
                }

                val rotatedLogFile = File(cacheDir, "bryxLogs.txt.1")
                val rotatedLog = try {
                    Base64.encodeToString(rotatedLogFile.readBytes(), Base64.NO_WRAP)
                } catch (ex: FileNotFoundException) {
                    null
                } catch (ex: IOException) {
                    Log.w(TAG, "Failed to read rotated log file: $ex")
                    null
                }

                // The subject joins a fixed prefix with the type's common name, for example "Bryx
                // Zone Control " plus the question title.
                Bryx.api.sendSupport(
                    activity = this,
                    email = emailField.text.toString(),
                    subject = "Bryx Zone Control ${getString(type.commonName)}",
                    body = bodyField.text.toString(),
                    type = type.name,
                    deviceInfo = deviceInfo,
                    screenshotData = screenshot,
                    logData = log,
                    previousLogData = rotatedLog) {
                        // The view changes are posted to the UI thread whatever thread the
                        // callback runs on.
                        runOnUiThread {

                            setLoadingState(false)

                            // On failure the screen stays open with the user's text kept and the
                            // send button shown again.
                            if (it) {
                                setResult(Activity.RESULT_OK)
                                finish()
                            }
                        }
                    }
            }
        }
    }

    /**
     * Focuses the description and asks for the keyboard each time the screen becomes visible;
     * onStop asks for it to be hidden.
     */
    override fun onStart() {
        super.onStart()
        bodyField.requestFocus()
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    }

    override fun onStop() {
        super.onStop()
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
    }

    /**
     * Sets the button and the progress bar from opposite values, so the two swap together.
     */
    fun setLoadingState(isLoading: Boolean) {
        sendButton.visibility = getVisibility(!isLoading)
        progressBar.visibility = getVisibility(isLoading)
    }

    companion object {
        /**
         * Support.supportAlert passes this code to startActivityForResult, and the calling
         * activity's onActivityResult receives it back.
         */
        const val requestId = 5736

        const val emailKey = "email"
        const val commonNameKey = "commonName"
        /**
         * The extra holds the enum constant's name, which onCreate turns back with valueOf.
         */
        const val supportTypeKey = "supportType"
    }
}
