/*
 * Turns decoded websocket JSON maps into typed messages. The companion parser reads the integer
 * "type" field and builds the matching WebsocketMessage subclass from the remaining fields. Only
 * subscribe and unsubscribe responses, server updates, acknowledgements and pongs are built.
 */
package com.seldenor.bryx911.bzc.api.models

import com.seldenor.parsing.WrappedMap
import com.seldenor.parsing.exceptions.InvalidEnumValueException

import edu.taltetro.chase.kjson.JsonBase
import edu.taltetro.chase.kjson.JsonObject

sealed class WebsocketMessage{
    companion object parser: Parser<WebsocketMessage>(){
        const val Subscribe = 0
        const val SubscribeResponse = 1
        const val Unsubscribe = 2
        const val UnsubscribeResponse = 3
        const val ServerUpdate = 5
        const val Update = 6
        const val Acknowledgement = 7
        const val PingRequest = 8
        const val PongResponse = 9

        /**
         * Type codes 1, 3, 5, 7 and 9 are parsed. Codes 0, 2, 4, 6 and 8, and any other value,
         * throw InvalidEnumValueException with the map's context, so a map with type 6, for
         * example, cannot be read through this parser.
         */
        override fun getInstance(map: WrappedMap) = when(val type = map.int("type")){
            SubscribeResponse -> SubscribeResponse(map.boolean("ok"), map.string("topic"),
                map.optionalMap("initialData")?.let{ JsonObject(it) }, map.optionalString("reason"))
            UnsubscribeResponse -> UnsubscribeResponse(map.boolean("ok"), map.string("topic"),
                map.optionalString("reason"))
            ServerUpdate -> ServerUpdate(map.string("topic"), JsonObject(map.map("data")))
            Acknowledgement -> Acknowledgement(map.boolean("ok"), map.string("topic"),
                map.int("replyTo"), map.optionalString("reason"))
            // Code 9 maps to the Pong class, and replyTo lands in its id field.
            PongResponse -> Pong(map.boolean("ok"), map.int("replyTo"), map.optionalString("reason"))
            else -> throw InvalidEnumValueException("type", "WSMessageType", type.toString(), map.context)
        }
    }

    class SubscribeResponse(val successful: Boolean, val topic: String, val initialData: JsonBase?, val errorReason: String?): WebsocketMessage()
    class UnsubscribeResponse(val successful: Boolean, val topic: String, val errorReason: String?): WebsocketMessage()
    class ServerUpdate(val topic: String, val data: JsonBase): WebsocketMessage()
    class Acknowledgement(val successful: Boolean, val topic: String, val id: Int, val errorReason: String?): WebsocketMessage()
    class Pong(val successful: Boolean, val id: Int, val errorReason: String?): WebsocketMessage()
}
