package edu.taltetro.chase.sprint

import edu.taltetro.chase.kjson.Json
import edu.taltetro.chase.kjson.JsonBase

import java.io.IOException

/**
 * The answer to a request: a 2xx is a Success, any other status a Failure, and no answer at all a
 * ConnectionError, whose code is -1.
 */
sealed class Response(val request: Request, val code: Int, val bodyAsString: String?) {
    /**
     * The body parsed as a JSON object or array; null when it is neither.
     */
    val bodyAsJson: JsonBase? by lazy { bodyAsString?.let { Json.parse(it) } }

    class Success(request: Request, code: Int, bodyAsString: String?) : Response(request, code, bodyAsString)
    class Failure(request: Request, code: Int, bodyAsString: String?) : Response(request, code, bodyAsString)
    class ConnectionError(request: Request, val error: IOException) : Response(request, -1, null)
}
