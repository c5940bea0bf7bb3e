package edu.taltetro.chase.kjson

object Json {
    /**
     * Returns a JSONArray constructed from the passed in values
     */
    fun get(vararg elements: Any?) = JsonArray(*elements)

    /**
     * Returns a JSONObject constructed from the passed in pairs
     */
    operator fun invoke(vararg elements: Pair<String, Any?>) = JsonObject(*elements)

    /**
     * Returns either a JSONObject or (if not valid) a JSONArray
     *
     * Returns null if neither was able to be parsed
     */
    fun parse(jsonString: String): JsonBase? {
        // Object is tried first; only a JsonException falls through to the array attempt.
        return try {
            JsonObject(jsonString)
        } catch (e: JsonException) {
            try {
                JsonArray(jsonString)
            } catch (e: JsonException) {
                // Text that parses as neither gives null, not an exception.
                null
            }
        }
    }

    /**
     * Only a JsonException is turned into null; other exceptions still propagate.
     */
    fun parseToObject(jsonString: String): JsonObject? {
        return try {
            JsonObject(jsonString)
        } catch (e: JsonException) {
            null
        }
    }

    fun parseToArray(jsonString: String): JsonArray? {
        return try {
            JsonArray(jsonString)
        } catch (e: JsonException) {
            null
        }
    }
}
