/*
 * Models an SCU with its list of zones and builds both from a WrappedMap. The outer parser reads
 * id and name as strings and hands the "zones" entry to Zone.parser, which builds each Zone from
 * its own id and name.
 */
package com.seldenor.bryx911.bzc.scu

import com.seldenor.bryx911.bzc.api.models.Parser
import com.seldenor.parsing.WrappedMap

class Scu(val id: String, val name: String, val zones: List<Zone>) {
    class Zone(val id: String, val name: String) {
        companion object parser : Parser<Zone>() {
            override fun getInstance(map: WrappedMap): Zone {
                return Zone(
                    map.string("id"),
                    map.string("name")
                )
            }
        }
    }

    companion object parser : Parser<Scu>() {
        override fun getInstance(map: WrappedMap): Scu {
            return Scu(
                map.string("id"),
                map.string("name"),
                map.list("zones", Zone.parser)
            )
        }
    }
}
