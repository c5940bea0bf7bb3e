/*
 * Pairs a zone with its options: the "zone" object goes to ScuZone.parser and the "options" object
 * goes to ZoneOptions.parser, each parsed on its own.
 */
package com.seldenor.bryx911.bzc.api.models.scu

import com.seldenor.bryx911.bzc.api.models.Parser
import com.seldenor.parsing.WrappedMap

class ZoneConfig(val zone: ScuZone, val options: ZoneOptions) {
    companion object parser : Parser<ZoneConfig>() {
        override fun getInstance(map: WrappedMap): ZoneConfig {
            return ZoneConfig(
                map.`object`("zone", ScuZone.parser),
                map.`object`("options", ZoneOptions.parser)
            )
        }
    }
}
