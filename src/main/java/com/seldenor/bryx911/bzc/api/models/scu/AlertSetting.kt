/*
 * Reads one alert setting from a WrappedMap through its companion parser. The nested "match"
 * object goes to Match.parser, and each key read with an optional getter fills a nullable
 * property.
 */
package com.seldenor.bryx911.bzc.api.models.scu

import com.seldenor.bryx911.bzc.api.models.Parser
import com.seldenor.parsing.WrappedMap

class AlertSetting(
    val id: String,
    val match: Match,
    val priority: Int,
    val audio: String?,
    val color: String?,
    val lightTimeout: Int?,
    val repetitions: Int?,
    val ttsVolume: Double?,
    val toneVolume: Double?,
    val lightRamp: Int?
) {
    /**
     * The companion object is named parser, so callers such as ScuZone pass AlertSetting.parser to
     * optionalList.
     */
    companion object parser : Parser<AlertSetting>() {
        override fun getInstance(map: WrappedMap): AlertSetting {
            return AlertSetting(
                map.string("id"),
                map.`object`("match", Match.parser),
                map.int("priority"),
                map.optionalString("audio"),
                map.optionalString("color"),
                map.optionalInt("lightTimeout"),
                map.optionalInt("repetitions"),
                map.optionalDouble("ttsVolume"),
                map.optionalDouble("toneVolume"),
                map.optionalInt("lightRamp")
            )
        }
    }

    /**
     * Each Match field is read with optionalString and typed String?, so any of them may be null;
     * here priority is a String, unlike the outer Int priority.
     */
    class Match(
        val type: String?,
        val typeCode: String?,
        val unit: String?,
        val box: String?,
        val priority: String?
    ) {
        companion object parser : Parser<Match>() {
            override fun getInstance(map: WrappedMap): Match {
                return Match(
                    map.optionalString("type"),
                    map.optionalString("typeCode"),
                    map.optionalString("unit"),
                    map.optionalString("box"),
                    map.optionalString("priority")
                )
            }
        }
    }
}
