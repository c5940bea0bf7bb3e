/*
 * Runs the Sprint HTTP calls and the WebSocket wrapper against a local MockWebServer. Each call
 * hands its Response to a callback or listener that puts it into a blocking queue, and answer()
 * takes it from there on the test thread. Every test enqueues a canned reply before it makes its
 * call. It then checks both the Response it got and the request that the server recorded.
 */
package edu.taltetro.chase.sprint

import edu.taltetro.chase.kjson.Json
import edu.taltetro.chase.kjson.JsonObject
import edu.taltetro.chase.sprint.parameters.JsonBody
import edu.taltetro.chase.sprint.parameters.RawBody
import edu.taltetro.chase.sprint.parameters.UrlParameters
import edu.taltetro.chase.sprint.parameters.urlParams
import edu.taltetro.chase.sprint.websockets.WebSocket
import java.io.IOException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.WebSocketListener
import okio.ByteString
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Under Robolectric, as in the app: OkHttp then finds Android's Conscrypt, which fails to load on
// a plain JVM that has android-all on its class path and stays broken for the tests after it.
@RunWith(RobolectricTestRunner::class)
class SprintTest {
    /**
     * The server starts when the object is built, so url can be taken from it. JUnit builds a new
     * instance for each test, so each test gets its own server, which stop() shuts down.
     */
    private val server = MockWebServer().apply { start() }
    /**
     * Replies arrive on another thread, and this queue hands them to the test thread.
     */
    private val responses = LinkedBlockingQueue<Response>()
    private val url = server.url("/things").toString()

    @After
    fun stop() = server.shutdown()

    /**
     * Waits at most five seconds. On a timeout the !! throws, so the test fails instead of
     * hanging.
     */
    private fun answer() = responses.poll(5, TimeUnit.SECONDS)!!

    @Test
    fun requestsAreSentAndAnswered() {
        server.enqueue(MockResponse().setBody("{\"ok\":true}"))
        // Parameters are form-encoded in the order given: "a b" becomes "a+b" and 1 becomes "1",
        // as the request line checks below.
        Sprint.get(url, urlParams("q" to "a b", "n" to 1)) { responses.add(it) }
        val success = answer() as Response.Success
        assertEquals(true, (success.bodyAsJson as JsonObject).internalMap["ok"])
        // The recorded request line ends with the protocol, which is removed so that only the
        // method and path are compared.
        assertEquals("GET /things?q=a+b&n=1", server.takeRequest().requestLine.removeSuffix(" HTTP/1.1"))
        assertEquals(RequestType.GET, success.request.requestType)

        // A bare MockResponse answers 200 with an empty body.
        server.enqueue(MockResponse())
        Sprint.put(url, UrlParameters(), body = JsonBody(Json("a" to 1))) { responses.add(it) }
        answer()
        server.takeRequest().let {
            // Even empty UrlParameters leave a trailing "?" on the path.
            assertEquals("PUT /things?", it.requestLine.removeSuffix(" HTTP/1.1"))
            assertEquals("{\"a\":1}", it.body.readUtf8())
            // JsonBody sends compact JSON with this content type.
            assertEquals("application/json; charset=utf-8", it.getHeader("Content-Type"))
        }

        server.enqueue(MockResponse())
        // This call uses a deprecated API, and the annotation silences the warning.
        @Suppress("DEPRECATION")
        Sprint.post(url, body = RawBody(42, "text/plain")) { responses.add(it) }
        answer()
        // RawBody sends the string form of its value, so 42 goes out as "42".
        assertEquals("42", server.takeRequest().body.readUtf8())

        server.enqueue(MockResponse())
        Sprint.delete(url) { responses.add(it) }
        // code can be read from the base Response type, whatever the outcome.
        assertEquals(200, answer().code)
        assertEquals("DELETE", server.takeRequest().method)
    }

    @Test
    fun failuresAndConnectionErrorsReachTheListener() {
        // The listener form sorts outcomes into three callbacks by Response subtype, and each one
        // feeds the same queue.
        val listener = object : SprintListener {
            override fun sprintSuccess(response: Response.Success) { responses.add(response) }
            override fun sprintConnectionError(response: Response.ConnectionError) { responses.add(response) }
            override fun sprintFailure(response: Response.Failure) { responses.add(response) }
        }
        server.enqueue(MockResponse().setResponseCode(404).setBody("{\"message\":\"gone\"}"))
        Sprint.get(url, listener = listener)
        // A 404 comes back as Response.Failure, and its JSON body is still parsed, so the message
        // can be read.
        val failure = answer() as Response.Failure
        assertEquals(404, failure.code)
        assertEquals("gone", failure.bodyAsJson!!.traverseString("message"))

        // Once the server is down, the next call cannot connect and reaches sprintConnectionError
        // instead of sprintFailure.
        server.shutdown()
        Sprint.get(url, listener = listener)
        assertTrue(answer() is Response.ConnectionError)
    }

    @Test
    fun webSocketConnectsReceivesAndDisconnects() {
        // The server sends "hello" as soon as the socket opens. It answers a close with the same
        // code and reason, so the client's own values come back in onDisconnect.
        server.enqueue(MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: okhttp3.WebSocket, response: okhttp3.Response) { webSocket.send("hello") }
            override fun onClosing(webSocket: okhttp3.WebSocket, code: Int, reason: String) { webSocket.close(code, reason) }
        }))
        val events = LinkedBlockingQueue<String>()
        // The ws URL is made from the http one. autoConnect = true starts the connection during
        // construction, so no connect call follows.
        val socket = object : WebSocket(url.replace("http", "ws"), urlParams("type" to "t"), autoConnect = true) {
            override fun onConnect(response: Response) { events.add("connect ${response.code}") }
            override fun messageReceived(message: String) { events.add("text $message") }
            override fun messageReceived(message: ByteString) {}
            override fun onDisconnect(disconnectCode: Int, reason: String?) { events.add("disconnect $disconnectCode $reason") }
            override fun onError(exception: IOException, response: Response?) { events.add("error $exception") }
        }
        // onConnect gets the upgrade response, whose status is 101.
        assertEquals("connect 101", events.poll(5, TimeUnit.SECONDS))
        assertEquals("text hello", events.poll(5, TimeUnit.SECONDS))
        socket.disconnect(1000, "bye")
        assertEquals("disconnect 1000 bye", events.poll(5, TimeUnit.SECONDS))
        // The socket's parameters are added to its URL's query string, as they are for HTTP
        // requests.
        assertEquals("/things?type=t", server.takeRequest().path)
    }
}
