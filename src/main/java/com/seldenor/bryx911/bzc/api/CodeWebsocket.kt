/*
 * Connects on construction to the server's /code websocket, subscribing for scuZoneConfig or
 * scuConfig depending on App.singleZoneMode. Each text frame is parsed as JSON into a
 * WebsocketMessage; a subscribe response yields the pairing code and a later server update yields
 * the API key, each passed to onMessage as a Message. Parse failures, missing fields and
 * connection events are only printed, so onMessage is not called for them.
 */
package com.seldenor.bryx911.bzc.api

import com.seldenor.bryx911.bzc.App
import com.seldenor.bryx911.bzc.api.models.WebsocketMessage
import com.seldenor.parsing.ParseResult
import com.seldenor.parsing.contexts.HttpRequestContext

import edu.taltetro.chase.kjson.JsonObject
import edu.taltetro.chase.sprint.Response
import edu.taltetro.chase.sprint.parameters.urlParams
import edu.taltetro.chase.sprint.websockets.WebSocket

import java.io.IOException

import okio.ByteString

/**
 * A websocket class used for retrieving the phone's code and API key from Bryx.
 * onMessage is called with the code once subscribed, and with the key when the server sends it.
 */
class CodeWebsocket(
    val onMessage: (Message) -> Unit
) : WebSocket(
    "${Bryx.websocketUrl}/code",
    urlParameters = urlParams(
        "type" to (if (App.singleZoneMode) "scuZoneConfig" else "scuConfig")
    ),
    autoConnect = true
) {

    override fun messageReceived(message: String) {
        println("Message")
        val result = WebsocketMessage.parser.parse(
            JsonObject(message).internalMap,
            HttpRequestContext("ws", "/code")
        )

        // Other successfully parsed message kinds are ignored.
        when (result) {
            is ParseResult.Success -> when (val msg = result.model) {
                is WebsocketMessage.SubscribeResponse -> handleSubscribe(msg)
                is WebsocketMessage.ServerUpdate -> handleMessage(msg)
                else -> {}
            }
            is ParseResult.Failure -> {
                println("Failed to parse message")
                println("${result.error.message} @ ${result.error.context}")
            }
        }
    }

    override fun onConnect(response: Response) {
        println("Connected")
    }

    override fun onDisconnect(disconnectCode: Int, reason: String?) {
        println("Disconnected")
        println(disconnectCode)
        println(reason)
    }

    override fun onError(exception: IOException, response: Response?) {
        println("Error")
        exception.printStackTrace()
    }

    private fun handleSubscribe(msg: WebsocketMessage.SubscribeResponse) {
        // Only an explicit false ends here, with the reason printed.
        if (msg.successful == false) {
            println(msg.errorReason)
            return
        }

        if(msg.initialData == null) {
            println("initial data == null")
            return
        }

        // initialData is smart-cast to non-null after the check above; for example, initial data
        // whose code field is "4821" emits Message.Code("4821").
        val currentCode = msg.initialData.traverseString("code")
        if(currentCode == null) {
            println("Failed to parse code from ${msg.initialData}")
            return
        }

        onMessage(Message.Code(currentCode))
    }

    private fun handleMessage(msg: WebsocketMessage.ServerUpdate) {
        // Every server update is treated as the key delivery; one without an apiKey string is
        // printed and dropped.
        val apiKey = msg.data.traverseString("apiKey")
        if(apiKey == null) {
            println("Failed to parse apiKey from ${msg.data}")
            return
        }

        onMessage(Message.Key(apiKey))
    }

    /**
     * Binary frames are ignored.
     */
    override fun messageReceived(message: ByteString) {}

    /**
     * Code comes from the subscribe reply and Key from a later update; callers tell them apart
     * with when.
     */
    sealed class Message {
        class Code(val code: String): Message()
        class Key(val key: String): Message()
    }

}
