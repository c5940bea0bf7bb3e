package edu.taltetro.chase.kjson

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Base of JsonObject and JsonArray. Both keep their content in Android's org.json, which parses and
 * prints it.
 */
abstract class JsonBase {
    internal abstract val json: Any

    /**
     * Follows the path, names through objects and indexes through arrays. Gives null when a step is
     * missing or the value at the end is not a string.
     */
    fun traverseString(vararg path: Any): String? {
        var value: Any? = json
        for (step in path) value = when (value) {
            is JSONObject -> value.opt(step.toString())
            is JSONArray -> (step as? Int)?.let { value.opt(it) }
            else -> null
        }
        return value as? String
    }

    /**
     * Pretty output puts each value on its own line, indented by two spaces a level.
     */
    fun toString(pretty: Boolean): String = when (val json = json) {
        is JSONObject -> if (pretty) json.toString(2) else json.toString()
        else -> (json as JSONArray).let { if (pretty) it.toString(2) else it.toString() }
    }

    override fun toString() = toString(false)

    internal companion object {
        /**
         * Turns maps, lists, arrays and JSON values, nested at any depth, into org.json's types.
         */
        fun wrap(value: Any?): Any? = when (value) {
            null -> JSONObject.NULL
            is JsonBase -> value.json
            is Map<*, *> -> JSONObject().also { obj -> value.forEach { (k, v) -> obj.put(k.toString(), wrap(v)) } }
            is Iterable<*> -> JSONArray().also { array -> value.forEach { array.put(wrap(it)) } }
            is Array<*> -> wrap(value.asList())
            else -> value
        }

        /**
         * Turns org.json's types back into plain maps and lists, and JSON null into null.
         */
        fun unwrap(value: Any?): Any? = when (value) {
            JSONObject.NULL -> null
            is JSONObject -> value.keys().asSequence().associateWith { unwrap(value.get(it)) }
            is JSONArray -> (0 until value.length()).map { unwrap(value.get(it)) }
            else -> value
        }

        fun <T> read(parse: () -> T): T = try {
            parse()
        } catch (e: JSONException) {
            throw JsonException(e)
        }
    }
}
