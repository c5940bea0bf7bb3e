/*
 * Light modes for a zone; ScuZone uses normal when none is given.
 */
package com.seldenor.bryx911.bzc.api.models.scu

enum class ZoneLightBehavior { normal, dumb, smart }
