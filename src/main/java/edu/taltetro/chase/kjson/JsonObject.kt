package edu.taltetro.chase.kjson

import org.json.JSONObject

class JsonObject internal constructor(override val json: JSONObject) : JsonBase() {
    constructor(vararg pairs: Pair<String, Any?>) : this(pairs.toMap())

    constructor(map: Map<String, Any?>) : this(wrap(map) as JSONObject)

    /**
     * @throws JsonException when the text is not a JSON object
     */
    constructor(jsonString: String) : this(read { JSONObject(jsonString) })

    /**
     * A copy of the content as plain maps and lists, the form the parsers read.
     */
    @Suppress("UNCHECKED_CAST")
    val internalMap: Map<String, Any?>
        get() = unwrap(json) as Map<String, Any?>

    operator fun set(key: String, value: Any?) {
        json.put(key, wrap(value))
    }
}
