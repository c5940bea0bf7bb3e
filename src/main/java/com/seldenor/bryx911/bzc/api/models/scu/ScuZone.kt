/*
 * Builds a zone from a WrappedMap, handing each lights entry to ZoneLight.parser and each
 * alertSettings entry to AlertSetting.parser.
 */
package com.seldenor.bryx911.bzc.api.models.scu

import com.seldenor.bryx911.bzc.api.models.Parser
import com.seldenor.parsing.WrappedMap

class ScuZone(
    val id: String, val name: String,
    val units: List<String>,
    val audio: List<String>,
    val lights: List<ZoneLight>,
    val alertSettings: List<AlertSetting>?,
    val lightBehavior: ZoneLightBehavior
) {
    companion object parser : Parser<ScuZone>() {
        override fun getInstance(map: WrappedMap): ScuZone {
            return ScuZone(
                map.string("id"),
                map.string("name"),
                map.list("units", String::class),
                map.list("audio", String::class),
                map.list("lights", ZoneLight.parser),
                map.optionalList("alertSettings", AlertSetting.parser),
                map.optionalEnum("lightBehavior", ZoneLightBehavior::class)
                    ?: ZoneLightBehavior.normal
            )
        }
    }
}
