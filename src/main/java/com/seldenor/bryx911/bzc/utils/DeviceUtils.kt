/*
 * Collects the device's manufacturer, product, model and OS release from Build into a DeviceInfo,
 * which serializes to a JSON object with one key per field.
 */
package com.seldenor.bryx911.bzc.utils

import android.os.Build
import edu.taltetro.chase.kjson.JsonObject

object DeviceUtils {

    class DeviceInfo(
        val manufacturer: String,
        val make: String,
        val model: String,
        val osName: String,
        val osVersion: String
    ) {
        fun serialize(): JsonObject = JsonObject(
            "manufacturer" to manufacturer,
            "make" to make,
            "model" to model,
            "osName" to osName,
            "osVersion" to osVersion
        )
    }

    fun getDeviceInfo(): DeviceInfo {
        val manufacturer = Build.MANUFACTURER
        // make is filled from Build.PRODUCT, and osName below is fixed to Android.
        val make = Build.PRODUCT
        val model = Build.MODEL
        val osVersion = Build.VERSION.RELEASE
        return DeviceInfo(manufacturer, make, model, "Android", osVersion)
    }

}
