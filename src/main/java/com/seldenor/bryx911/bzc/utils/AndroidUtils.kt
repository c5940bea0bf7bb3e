/*
 * Looks up the running app's own package info and version code, mapping failures to null.
 */
package com.seldenor.bryx911.bzc.utils

import android.content.Context
import android.content.pm.PackageInfo

object AndroidUtils {

    fun getAppVersion(c: Context): PackageInfo? {
        return try {
            c.packageManager!!.getPackageInfo(c.packageName, 0)
        } catch (e: Exception) {
            null
        }

    }

    fun getAppVersionCode(c: Context): Int {
        return try {
            // A null package info throws at !! and is caught, giving -1.
            getAppVersion(c)!!.versionCode
        } catch (e: Exception) {
            -1
        }

    }

}
