/*
 * Keeps at most one CodeWebsocket reference; stopping closes it with normal-closure code 1000 and
 * clears it.
 */
package com.seldenor.bryx911.bzc.api

object Websocket {

    private var codeWebsocket: CodeWebsocket? = null

    fun watchCode(onMessage: (CodeWebsocket.Message) -> Unit) {
        codeWebsocket = CodeWebsocket(onMessage)
    }

    fun stopWatchingCode() {
        codeWebsocket?.disconnect(1000, "Normal Close")
        codeWebsocket = null
    }

}
