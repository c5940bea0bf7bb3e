/*
 * Every public verb ends in send, which builds the full URL, enqueues one call on the shared
 * client and then reports the request as queued. The outcome comes later as one of sprintSuccess,
 * sprintFailure or sprintConnectionError. The lambda overloads wrap the callback in a listener
 * that forwards all three outcomes to it, so the callback tells them apart by the Response
 * subclass.
 */
package edu.taltetro.chase.sprint

import edu.taltetro.chase.sprint.parameters.UrlParameters

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.RequestBody

/**
 * Sends requests with OkHttp and hands each answer to a SprintListener, or to a lambda through
 * one. Answers arrive on OkHttp's threads, not the caller's.
 */
object Sprint {
    /**
     * Shared with WebSocket.connect, so HTTP calls and sockets use one OkHttp connection pool and
     * dispatcher.
     */
    internal val client = OkHttpClient()

    fun get(url: String, urlParameters: UrlParameters? = null, listener: SprintListener) =
        send(RequestType.GET, url, urlParameters, null, listener)

    /**
     * urlParameters has a default but the parameters after it don't, so callers skip it with named
     * arguments or a trailing lambda, as in get(url) { ... }.
     */
    fun get(url: String, urlParameters: UrlParameters? = null, callback: (Response) -> Unit) =
        get(url, urlParameters, listener(callback))

    /**
     * PUT and POST take a non-null body because OkHttp refuses to build those methods without one.
     */
    fun put(url: String, urlParameters: UrlParameters? = null, body: RequestBody, listener: SprintListener) =
        send(RequestType.PUT, url, urlParameters, body, listener)

    fun put(url: String, urlParameters: UrlParameters? = null, body: RequestBody, callback: (Response) -> Unit) =
        put(url, urlParameters, body, listener(callback))

    fun post(url: String, urlParameters: UrlParameters? = null, body: RequestBody, listener: SprintListener) =
        send(RequestType.POST, url, urlParameters, body, listener)

    fun post(url: String, urlParameters: UrlParameters? = null, body: RequestBody, callback: (Response) -> Unit) =
        post(url, urlParameters, body, listener(callback))

    fun delete(url: String, urlParameters: UrlParameters? = null, listener: SprintListener) =
        send(RequestType.DELETE, url, urlParameters, null, listener)

    fun delete(url: String, urlParameters: UrlParameters? = null, callback: (Response) -> Unit) =
        delete(url, urlParameters, listener(callback))

    /**
     * Only the three outcomes reach the lambda; sprintRequestQueued is not forwarded.
     */
    private fun listener(callback: (Response) -> Unit) = object : SprintListener {
        override fun sprintSuccess(response: Response.Success) = callback(response)
        override fun sprintConnectionError(response: Response.ConnectionError) = callback(response)
        override fun sprintFailure(response: Response.Failure) = callback(response)
    }

    private fun send(type: RequestType, url: String, urlParameters: UrlParameters?, body: RequestBody?, listener: SprintListener) {
        // The parameters' string is appended with no separator, so any '?' or '&' must come from
        // the URL or from that string; null appends nothing.
        val request = Request(type, url + (urlParameters ?: ""))
        // The enum constant's name is passed as the HTTP method, so each constant must be spelled
        // as an HTTP verb.
        val call = client.newCall(okhttp3.Request.Builder().url(request.url).method(type.name, body).build())
        call.enqueue(object : Callback {
            // Reached when no HTTP answer arrived, for example a refused connection or a timeout,
            // which is why ConnectionError carries code -1.
            override fun onFailure(call: Call, e: IOException) = listener.sprintConnectionError(Response.ConnectionError(request, e))

            override fun onResponse(call: Call, response: okhttp3.Response) {
                // use closes the response even if reading fails; the body is read in full here, so
                // listeners get a String or null, never a stream.
                val text = response.use { it.body?.string() }
                // isSuccessful means a status from 200 to 299; every other status, 3xx included,
                // becomes a Failure.
                if (response.isSuccessful) listener.sprintSuccess(Response.Success(request, response.code, text))
                else listener.sprintFailure(Response.Failure(request, response.code, text))
            }
        })
        // Runs on the caller's thread after enqueue, so an outcome from OkHttp's threads may reach
        // the listener before this does.
        listener.sprintRequestQueued(request)
    }
}
