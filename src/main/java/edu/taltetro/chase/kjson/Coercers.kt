/*
 * Loosely converts untyped parsed values to Kotlin primitives, returning null instead of throwing
 * when a value is null or cannot be converted. Each method returns a value unchanged if it already
 * has the target type. Other Numbers are narrowed or widened to the target type. Anything else is
 * parsed from its toString().
 */
package edu.taltetro.chase.kjson

object Coercers {

    fun toBoolean(value: Any?): Boolean?{
        return when {
            value == null -> null
            // Never null from here on: only text equal to "true", ignoring case, gives true, so
            // "yes" or 1 gives false.
            value is Boolean -> value
            else -> value.toString().toBoolean()
        }
    }

    fun toInt(value: Any?): Int? {
        return when {
            value == null -> null
            value is Int -> value
            // Other Numbers are truncated, so 3.9 gives 3, while the string "3.9" fails to parse
            // and gives null.
            value is Number -> value.toInt()
            else -> try {
                value.toString().toInt()
            }catch (e: NumberFormatException){
                null
            }
        }
    }

    fun toDouble(value: Any?): Double?{
        return when {
            value == null -> null
            value is Double -> value
            value is Number -> value.toDouble()
            else -> try {
                value.toString().toDouble()
            }catch (e: NumberFormatException){
                null
            }
        }
    }

    fun toString(value: Any?): String?{
        return when {
            value == null -> null
            value is String -> value
            else -> value.toString()
        }
    }

    fun toLong(value: Any?): Long?{
        return when {
            value == null -> null
            value is Long -> value
            value is Number -> value.toLong()
            else -> try {
                value.toString().toLong()
            }catch (e: NumberFormatException){
                null
            }
        }
    }

    fun toFloat(value: Any?): Float?{
        return when{
            // Without a null check, null falls through to parsing as the string "null", which
            // fails and returns null.
            value is Float -> value
            value is Number -> value.toFloat()
            else -> try{
                value.toString().toFloat()
            }catch (e: NumberFormatException){
                null
            }
        }
    }

}
