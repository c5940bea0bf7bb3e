/*
 * Wraps any object as an OkHttp request body that writes its toString text as UTF-8 under a
 * caller-given content type.
 */
package edu.taltetro.chase.sprint.parameters

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

import okio.BufferedSink

@Deprecated(message = "Use RequestBody.create()", replaceWith = ReplaceWith(
        "RequestBody.create(MediaType.parse(contentType), rawBody)",
        "okhttp3.MediaType",
        "okhttp3.RequestBody"))
class RawBody(val rawBody: Any, val contentType: String): RequestBody() {
    override fun writeTo(sink: BufferedSink) {
        sink.writeUtf8(rawBody.toString())
    }

    /**
     * The string is parsed on each call, so an invalid type passes construction and throws
     * IllegalArgumentException only when this method runs.
     */
    override fun contentType(): MediaType {
        return contentType.toMediaTypeOrNull() ?: throw IllegalArgumentException("$contentType is not a valid content type")
    }
}
