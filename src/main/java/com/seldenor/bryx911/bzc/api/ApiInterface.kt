/*
 * Declares the backend calls the screens make, implemented by Demo and RealApi and chosen through
 * Bryx.api. Each call takes the calling activity and reports through a callback; all but
 * sendSupport also return a Boolean.
 */
package com.seldenor.bryx911.bzc.api

import com.seldenor.bryx911.bzc.BaseActivity
import com.seldenor.bryx911.bzc.api.models.scu.ZoneConfig
import com.seldenor.bryx911.bzc.scu.Scu
import com.seldenor.bryx911.bzc.zone.Zone

interface ApiInterface {

    fun deleteKey()

    fun getScu(
        base: BaseActivity,
        onScu: (Scu) -> Unit
    ): Boolean

    fun getZone(
        base: BaseActivity,
        zoneId: String?,
        onZone: (ZoneConfig) -> Unit
    ): Boolean

    fun saveZoneUnits(
        base: BaseActivity,
        zoneId: String?,
        zone: Zone,
        onSave: (Boolean) -> Unit
    ): Boolean

    fun updateLights(
        base: BaseActivity,
        zoneId: String?,
        color: String,
        on: Boolean,
        brightness: Int,
        onSave: (Boolean) -> Unit
    ): Boolean

    /**
     * subject and type have defaults and may be omitted; the nullable attachments must still be
     * passed.
     */
    fun sendSupport(
        activity: BaseActivity,
        email: String,
        subject: String? = null,
        body: String,
        type: String? = null,
        screenshotData: String?,
        deviceInfo: String?,
        logData: String?,
        previousLogData: String?,
        onResponse: (Boolean) -> Unit
    )

}
