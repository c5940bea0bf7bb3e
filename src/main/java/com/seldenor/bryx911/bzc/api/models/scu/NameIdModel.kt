package com.seldenor.bryx911.bzc.api.models.scu

import com.seldenor.bryx911.bzc.api.models.Parser
import com.seldenor.parsing.WrappedMap

/**
 * An entry that the server names by id and shows by name, such as one of a zone's unit options.
 */
class NameIdModel(val id: String, val name: String) {
    companion object parser : Parser<NameIdModel>() {
        override fun getInstance(map: WrappedMap): NameIdModel {
            return NameIdModel(
                map.string("id"),
                map.string("name")
            )
        }
    }
}
