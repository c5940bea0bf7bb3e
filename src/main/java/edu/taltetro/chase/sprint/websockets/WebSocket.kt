/*
 * Turns OkHttp's websocket events into abstract hooks that a subclass implements. connect builds
 * the URL as Sprint does, opens the socket on Sprint's shared client and keeps it so disconnect
 * can close it. Before connect, disconnect does nothing. When the server starts a close, the same
 * code and reason are sent back, and onDisconnect follows once OkHttp reports the socket closed.
 */
package edu.taltetro.chase.sprint.websockets

import edu.taltetro.chase.sprint.Request
import edu.taltetro.chase.sprint.RequestType
import edu.taltetro.chase.sprint.Response
import edu.taltetro.chase.sprint.Sprint
import edu.taltetro.chase.sprint.parameters.UrlParameters

import java.io.IOException

import okhttp3.WebSocketListener
import okio.ByteString

/**
 * A websocket on OkHttp. The callbacks arrive on OkHttp's threads; onDisconnect comes once both
 * sides have closed.
 */
abstract class WebSocket(
    val url: String,
    val urlParameters: UrlParameters? = null,
    autoConnect: Boolean = false
) {
    private var socket: okhttp3.WebSocket? = null

    init {
        if (autoConnect) connect()
    }

    fun connect() {
        // This Request is kept only so that the Responses given to onConnect and onError can name
        // it.
        val request = Request(RequestType.GET, url + (urlParameters ?: ""))
        // A second connect opens another socket and overwrites this reference, so disconnect
        // reaches only the newest socket.
        socket = Sprint.client.newWebSocket(okhttp3.Request.Builder().url(request.url).build(), object : WebSocketListener() {
            // The upgrade answer's body is not read, so the Success carries only the status code.
            override fun onOpen(webSocket: okhttp3.WebSocket, response: okhttp3.Response) =
                onConnect(Response.Success(request, response.code, null))

            override fun onMessage(webSocket: okhttp3.WebSocket, text: String) = messageReceived(text)

            override fun onMessage(webSocket: okhttp3.WebSocket, bytes: ByteString) = messageReceived(bytes)

            override fun onClosing(webSocket: okhttp3.WebSocket, code: Int, reason: String) {
                // Echoing the peer's close completes the handshake, after which OkHttp calls
                // onClosed.
                webSocket.close(code, reason)
            }

            override fun onClosed(webSocket: okhttp3.WebSocket, code: Int, reason: String) = onDisconnect(code, reason)

            // Other throwables are wrapped so onError always gets an IOException; the Response is
            // null when the failure came with no HTTP answer.
            override fun onFailure(webSocket: okhttp3.WebSocket, t: Throwable, response: okhttp3.Response?) =
                onError(t as? IOException ?: IOException(t), response?.let { Response.Failure(request, it.code, null) })
        })
    }

    /**
     * Starts the closing handshake with the given status code.
     */
    fun disconnect(code: Int, reason: String?) {
        socket?.close(code, reason)
    }

    abstract fun onConnect(response: Response)

    abstract fun messageReceived(message: String)

    abstract fun messageReceived(message: ByteString)

    abstract fun onDisconnect(disconnectCode: Int, reason: String?)

    abstract fun onError(exception: IOException, response: Response?)
}
