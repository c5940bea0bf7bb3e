/*
 * Holds a zone's units, each parsed from the "units" list by NameIdModel.parser; ZoneConfig reads
 * this object under "options".
 */
package com.seldenor.bryx911.bzc.api.models.scu

import com.seldenor.bryx911.bzc.api.models.Parser
import com.seldenor.parsing.WrappedMap

class ZoneOptions(
    val units: List<NameIdModel>
) {
    companion object parser : Parser<ZoneOptions>() {
        override fun getInstance(map: WrappedMap): ZoneOptions {
            return ZoneOptions(
                map.list("units", NameIdModel.parser)
            )
        }
    }
}
