// Stand-in for the app's server, which can't be had here: a small HTTPS and websocket server on
// this machine (bryx_api_url points at it) that pairs codes to keys and serves one SCU from
// scu.json, kept in memory as the app changes it. Written from the app's calls, not from the real
// server. Start: mvn -q test-compile exec:java@server
package stubs

import java.io.File
import java.security.KeyStore
import java.util.UUID
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject

const val PORT = 8443

class StubServer(dataFile: File = File("stubs/scu.json")) : Dispatcher() {
    private val scu = JSONObject(dataFile.readText())
    /** Each known key, with its zone for a single-zone key. */
    private val keys = HashMap<String, String?>()
    /** Each code sent and not yet paired: whether it asked for a single zone, and its socket. */
    private val codes = HashMap<String, Pair<Boolean, WebSocket>>()
    val supportRequests = ArrayList<JSONObject>()
    private val server = MockWebServer().also {
        it.dispatcher = this
        it.protocols = listOf(Protocol.HTTP_1_1)
    }

    private class Refusal(val code: Int, message: String) : Exception(message)

    fun start(keystore: File, port: Int = PORT) {
        val store = KeyStore.getInstance("PKCS12").apply { keystore.inputStream().use { load(it, PASSWORD) } }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(store, PASSWORD) }
        server.useHttps(SSLContext.getInstance("TLS").apply { init(keyManagers.keyManagers, null, null) }.socketFactory, false)
        server.start(port)
    }

    fun stop() = server.shutdown()

    override fun dispatch(request: RecordedRequest): MockResponse = synchronized(this) {
        val url = request.requestUrl!!
        val route = "${request.method} ${url.encodedPath}"
        try {
            when (route) {
                "GET /code" -> return MockResponse().withWebSocketUpgrade(codeListener(url.queryParameter("type") == "scuZoneConfig"))
                "POST /pair" -> return answer(JSONObject().put("apiKey", pair(url.queryParameter("code") ?: "", url.queryParameter("zoneId"))))
                "POST /support" -> {
                    val body = JSONObject(request.body.readUtf8())
                    supportRequests.add(body)
                    println("support: ${body.optString("type")} from ${body.optString("email")}, ${body.optJSONArray("attachments")?.length() ?: 0} attachments")
                    return answer(JSONObject())
                }
            }
            val key = url.queryParameter("key")
            if (key == null || !keys.containsKey(key)) throw Refusal(401, "Unknown key")
            val zoneId = url.queryParameter("zoneId") ?: keys[key]
            return when (route) {
                "GET /external/scu-zones" -> answer(JSONObject().put("id", scu["id"]).put("name", scu["name"])
                    .put("zones", JSONArray(zones().map { JSONObject().put("id", it["id"]).put("name", it["name"]) })))
                "GET /external/scus/zone" -> answer(JSONObject().put("zone", zone(zoneId)).put("options", JSONObject().put("units", scu["units"])))
                "PUT /external/scus/zone" -> {
                    val body = JSONObject(request.body.readUtf8())
                    val zone = zone(if (body.isNull("zoneId")) keys[key] else body.getString("zoneId"))
                    val units = body.getJSONArray("units")
                    val known = objects(scu.getJSONArray("units")).map { it.getString("id") }
                    (0 until units.length()).map { units.getString(it) }.firstOrNull { it !in known }
                        ?.let { throw Refusal(400, "Unknown unit $it") }
                    zone.put("units", units)
                    println("zone ${zone["id"]}: units $units")
                    answer(JSONObject())
                }
                "PUT /external/scus/zone/color" -> {
                    val zone = zone(zoneId)
                    if (zone["lightBehavior"] == "normal") throw Refusal(400, "Zone ${zone["id"]} has no lights to set")
                    val body = JSONObject(request.body.readUtf8())
                    zone.put("color", body)
                    println("zone ${zone["id"]}: lights $body")
                    answer(JSONObject())
                }
                "DELETE /external/this-key" -> {
                    keys.remove(key)
                    println("key $key deleted")
                    answer(JSONObject())
                }
                else -> throw Refusal(404, "No such call: $route")
            }
        } catch (refusal: Refusal) {
            MockResponse().setResponseCode(refusal.code).setBody(JSONObject().put("message", refusal.message).toString())
        }
    }

    /**
     * The step someone takes on the server's side: the code's socket gets a new key, which is
     * bound to the zone for a code that asked for a single zone.
     */
    fun pair(code: String, zoneId: String?): String = synchronized(this) {
        val (singleZone, socket) = codes[code] ?: throw Refusal(404, "Unknown code $code")
        if (singleZone) zone(zoneId)
        val key = UUID.randomUUID().toString()
        keys[key] = if (singleZone) zoneId else null
        codes.remove(code)
        socket.send(JSONObject().put("type", 5).put("topic", "code").put("data", JSONObject().put("apiKey", key)).toString())
        println("code $code paired: key $key for ${if (singleZone) "zone $zoneId" else "all zones"}")
        return key
    }

    private fun codeListener(singleZone: Boolean) = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) = synchronized(this@StubServer) {
            val code = generateSequence { (1..4).map { CODE_CHARACTERS.random() }.joinToString("") }.first { it !in codes }
            codes[code] = singleZone to webSocket
            webSocket.send(JSONObject().put("type", 1).put("ok", true).put("topic", "code")
                .put("initialData", JSONObject().put("code", code)).toString())
            println("code $code sent (${if (singleZone) "single zone" else "all zones"})")
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            synchronized(this@StubServer) { codes.values.removeAll { it.second == webSocket } }
            webSocket.close(code, reason)
        }
    }

    private fun zones() = objects(scu.getJSONArray("zones"))

    private fun objects(array: JSONArray) = (0 until array.length()).map { array.getJSONObject(it) }

    fun zone(zoneId: String?): JSONObject {
        zoneId ?: throw Refusal(400, "zoneId is required")
        return zones().firstOrNull { it["id"] == zoneId } ?: throw Refusal(404, "Unknown zone $zoneId")
    }

    private fun answer(json: JSONObject) = MockResponse().setHeader("Content-Type", "application/json").setBody(json.toString())

    companion object {
        private val PASSWORD = "changeit".toCharArray()
        private const val CODE_CHARACTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
    }
}

fun main(args: Array<String>) {
    StubServer().start(File(args[0]))
    println("Stand-in server on https://localhost:$PORT; pair a code with POST /pair?code=CODE[&zoneId=ZONE]")
    Thread.currentThread().join()
}
