package edu.taltetro.chase.kjson

import org.json.JSONArray

class JsonArray internal constructor(override val json: JSONArray) : JsonBase() {
    constructor(vararg values: Any?) : this(values.asList())

    constructor(list: List<Any?>) : this(wrap(list) as JSONArray)

    /**
     * @throws JsonException when the text is not a JSON array
     */
    constructor(jsonString: String) : this(read { JSONArray(jsonString) })
}
