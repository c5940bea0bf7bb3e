/*
 * Builds the support-option dialog and prepares the attachments that SupportActivity later sends.
 * Picking an option writes a window screenshot to screenshot.jpg and a JSON report to
 * deviceInfo.txt, both in the cache directory, and then starts the support screen for that
 * SupportType. SupportActivity reads both files back by the same names, so the files must be
 * written before that screen is launched.
 */
package com.seldenor.bryx911.bzc.support

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import com.seldenor.bryx911.bzc.App
import com.seldenor.bryx911.bzc.R
import com.seldenor.bryx911.bzc.utils.AndroidUtils
import com.seldenor.bryx911.bzc.utils.DeviceUtils
import com.seldenor.bryx911.bzc.utils.DialogUtils
import edu.taltetro.chase.kjson.JsonObject
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.IOException

object Support {

	/**
	 * Copies the drawing-cache image into its own bitmap so the cache can be turned off right
	 * away, then writes it as a quality-90 JPEG, replacing any earlier screenshot. Errors are only
	 * printed, so the caller always goes on.
	 */
	fun captureScreenshot(activity: Activity) {
		val activityView = activity.window.decorView.rootView
		activityView.isDrawingCacheEnabled = true
		val activityScreenshot = Bitmap.createBitmap(activityView.drawingCache)
		activityView.isDrawingCacheEnabled = false

		try {
			val screenshotFile = File(activity.cacheDir, "screenshot.jpg")
			FileOutputStream(screenshotFile).use { fileOutputStream ->
				activityScreenshot.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream)
				fileOutputStream.flush()
			}
		} catch (exception: FileNotFoundException) {
			exception.printStackTrace()
		} catch (exception: IOException) {
			exception.printStackTrace()
		}
	}

	/**
	 * Replaces deviceInfo.txt with the getDeviceData text; write failures are printed and
	 * otherwise ignored.
	 */
	fun saveLogs(activity: Activity) {
		try {
			val deviceInfoFile = File(activity.cacheDir, "deviceInfo.txt")
			FileWriter(deviceInfoFile).use { writer -> writer.write(getDeviceData(activity)) }
		} catch (exception: IOException) {
			exception.printStackTrace()
		}
	}

	fun supportAlert(activity: Activity): AlertDialog {
		// This stays null while the buttons are built; click handlers read it only when clicked,
		// after the assignment below has run.
		var dialog: AlertDialog? = null

		val linearLayout = LinearLayout(activity).apply {
			setBackgroundResource(R.color.dialog_background)
			orientation = LinearLayout.VERTICAL
		}

		// One button per SupportType in declaration order, followed by a divider and a cancel
		// button.
		SupportType.values().forEach { type ->
			val supportButton = (activity
				.layoutInflater
				.inflate(R.layout.support_option_button, null) as Button)
				.apply { text = activity.getString(type.actionName) }
				.also {
					DialogUtils.onClick(it) {
						dialog?.dismiss()
						// Both attachment files are written before the activity starts, because
						// SupportActivity reads them only when the user sends.
						captureScreenshot(activity)
						saveLogs(activity)
						activity.runOnUiThread {
							activity
								.startActivityForResult(
									App.getSupportIntent(type),
									SupportActivity.requestId)
						}
					}
				}
			linearLayout.addView(supportButton)
		}


		activity.layoutInflater.inflate(R.layout.support_popup_divider, null).also {
			linearLayout.addView(it)
		}

		(activity.layoutInflater.inflate(R.layout.support_option_button, null) as Button).apply {
			text = activity.getString(R.string.general_cancel)
			DialogUtils.onClick(this) { dialog?.dismiss() }
		}.also { linearLayout.addView(it) }

		dialog = with(DialogUtils) { activity.dialog(null, customBody = value(linearLayout)) }

		return dialog
	}

	/**
	 * Combines device info, the app version and every default shared preference into one JSON
	 * text. The version reads, for example, "2.1 (57)"; if getAppVersion returns null, the text
	 * starts with "null".
	 */
	private fun getDeviceData(context: Context): String {
		val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
		val userSettings = sharedPrefs?.all
		val appVersion = AndroidUtils.getAppVersion(context)
		val payload = JsonObject(
			"deviceInfo" to DeviceUtils.getDeviceInfo().serialize(),
			"appVersion" to "${appVersion?.versionName} (${AndroidUtils.getAppVersionCode(context)})",
			"settings" to userSettings)

		return payload.toString(true)
	}
}
