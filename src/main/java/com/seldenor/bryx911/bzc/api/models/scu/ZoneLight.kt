/*
 * Parses one zone light from a WrappedMap into an id string and the switched boolean;
 * ScuZone.parser builds its lights list from these.
 */
package com.seldenor.bryx911.bzc.api.models.scu

import com.seldenor.bryx911.bzc.api.models.Parser
import com.seldenor.parsing.WrappedMap

class ZoneLight(
    val id: String,
    val switched: Boolean
) {
    companion object parser : Parser<ZoneLight>() {
        override fun getInstance(map: WrappedMap): ZoneLight =
            ZoneLight(
                map.string("id"),
                map.boolean("switched")
            )
    }
}
