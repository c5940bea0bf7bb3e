/*
 * Turns a JSON value, map or list into an OkHttp request body, encoding its text once at
 * construction.
 */
package edu.taltetro.chase.sprint.parameters

import edu.taltetro.chase.kjson.JsonArray
import edu.taltetro.chase.kjson.JsonBase
import edu.taltetro.chase.kjson.JsonObject

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

import okio.BufferedSink

class JsonBody(json: JsonBase) : RequestBody() {
    /**
     * Kotlin's toByteArray uses UTF-8, matching contentType; contentLength counts bytes rather
     * than characters, so "é" counts as 2.
     */
    private val jsonValue = json.toString().toByteArray()

    constructor(map: Map<String, Any>) : this(JsonObject(map))
    constructor(list: List<Any>) : this(JsonArray(list))

    override fun contentLength() = jsonValue.size.toLong()

    override fun contentType(): MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()

    override fun writeTo(sink: BufferedSink) {
        sink.write(jsonValue)
    }
}
