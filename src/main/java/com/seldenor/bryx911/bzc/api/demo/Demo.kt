/*
 * Implements ApiInterface with canned data and no network calls. Each request method passes a
 * fixed result to its callback through doIn(2) and returns true to say the request was accepted.
 * demoScuConfig and demoZoneConfig build the fixed SCU and zone data that getScu and getZone
 * deliver. The get and save methods first require App.apiKey to be non-null, and otherwise return
 * false without any callback. updateLights and sendSupport skip that check and always report
 * success.
 */
package com.seldenor.bryx911.bzc.api.demo

import com.seldenor.bryx911.bzc.App
import com.seldenor.bryx911.bzc.BaseActivity
import com.seldenor.bryx911.bzc.api.ApiInterface
import com.seldenor.bryx911.bzc.api.models.scu.NameIdModel
import com.seldenor.bryx911.bzc.api.models.scu.ScuZone
import com.seldenor.bryx911.bzc.api.models.scu.ZoneConfig
import com.seldenor.bryx911.bzc.api.models.scu.ZoneLightBehavior
import com.seldenor.bryx911.bzc.api.models.scu.ZoneOptions
import com.seldenor.bryx911.bzc.scu.Scu
import com.seldenor.bryx911.bzc.utils.doIn
import com.seldenor.bryx911.bzc.zone.Zone

object Demo: ApiInterface{
    fun demoScuConfig(): Scu {
        return Scu("test scu", "Test Scu", listOf(Scu.Zone("demo", "Demo Zone")))
    }

    fun demoZoneConfig(): ZoneConfig{
        // The zone is built with unit-1 and unit-3, while the options below name all three units,
        // so unit-2 is offered but not part of the zone.
        val zone = ScuZone("demo", "Demo Zone", listOf("unit-1", "unit-3"), emptyList(), emptyList(), null, ZoneLightBehavior.smart)
        val options = ZoneOptions(listOf(
            NameIdModel("unit-1", "Unit 1"),
            NameIdModel("unit-2", "Unit 2"),
            NameIdModel("unit-3", "Unit 3")
        ))

        return ZoneConfig(zone, options)
    }

    override fun getScu(base: BaseActivity, onScu: (Scu) -> Unit): Boolean {
        // A false return tells the caller nothing was scheduled, so its callback will never fire.
        if(App.apiKey == null) return false
        doIn(2){
            onScu.invoke(demoScuConfig())
        }
        return true
    }

    override fun getZone(base: BaseActivity, zoneId: String?, onZone: (ZoneConfig) -> Unit): Boolean {
        if(App.apiKey == null) return false
        doIn(2){
            onZone.invoke(demoZoneConfig())
        }
        return true
    }

    override fun saveZoneUnits(base: BaseActivity, zoneId: String?, zone: Zone, onSave: (Boolean) -> Unit): Boolean {
        if(App.apiKey == null) return false
        doIn(2){
            onSave.invoke(true)
        }
        return true
    }

    override fun updateLights(
        base: BaseActivity,
        zoneId: String?,
        color: String,
        on: Boolean,
        brightness: Int,
        onSave: (Boolean) -> Unit
    ): Boolean {
        doIn(2){
            onSave.invoke(true)
        }
        return true
    }

    override fun sendSupport(
        activity: BaseActivity,
        email: String,
        subject: String?,
        body: String,
        type: String?,
        screenshotData: String?,
        deviceInfo: String?,
        logData: String?,
        previousLogData: String?,
        onResponse: (Boolean) -> Unit
    ) {
        doIn(2){
            onResponse(true)
        }
    }

    override fun deleteKey() {}
}
