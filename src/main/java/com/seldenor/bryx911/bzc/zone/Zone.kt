/*
 * Models a zone and its units, built from a ZoneConfig.
 */
package com.seldenor.bryx911.bzc.zone

import com.seldenor.bryx911.bzc.api.models.scu.ZoneConfig
import com.seldenor.bryx911.bzc.api.models.scu.ZoneLightBehavior

class Zone(
    val id: String,
    val name: String,
    val units: List<Unit>,
    val lightBehavior: ZoneLightBehavior
) {

    class Unit(val id: String, val name: String, var active: Boolean)

    constructor(cfg: ZoneConfig) : this(
        id = cfg.zone.id,
        name = cfg.zone.name,
        units = cfg.options.units.map { model -> Unit(model.id, model.name, model.id in cfg.zone.units) }
            .sortedBy { it.name },
        lightBehavior = cfg.zone.lightBehavior
    )
}
