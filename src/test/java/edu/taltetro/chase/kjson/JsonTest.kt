/*
 * Tests the kjson helpers by round trip. It builds a Json from pairs, prints it compactly and with
 * indentation, and parses the text back into JsonObject and JsonArray. It also checks which type
 * Json.parse returns for each kind of text, follows paths with traverseString, and pins down the
 * conversion rules of Coercers.
 */
package edu.taltetro.chase.kjson

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class JsonTest {
    @Test
    fun buildsPrintsAndParsesBack() {
        // Json.get prints as a JSON array, and the null under "zone" is kept as a JSON null rather
        // than dropped, as the expected string shows.
        val json = Json("name" to "Bay", "units" to Json.get("e1", 2, null), "light" to Json("on" to true), "zone" to null)
        // "extra" comes last in the expected text, so keys print in the order they were set.
        json["extra"] = listOf(mapOf("a" to 1.5))
        val compact = """{"name":"Bay","units":["e1",2,null],"light":{"on":true},"zone":null,"extra":[{"a":1.5}]}"""
        assertEquals(compact, json.toString())
        // The pretty form indents by two spaces, puts ": " after each key and gives each array
        // element its own line; only the first seven lines are compared.
        assertEquals("{\n  \"name\": \"Bay\",\n  \"units\": [\n    \"e1\",\n    2,\n    null\n  ],", json.toString(true).lines().take(7).joinToString("\n"))
        // Parsing the indented text and printing it again gives the compact form, so whitespace is
        // not kept.
        assertEquals(compact, JsonObject(json.toString(true)).toString())
        val map = JsonObject(compact).internalMap
        // Nested values come back as plain Kotlin lists and maps, with 2 read as an Int.
        assertEquals(listOf("e1", 2, null), map["units"])
        assertEquals(mapOf("on" to true), map["light"])
        assertEquals("[1,\"a\"]", JsonArray(listOf(1, "a")).toString())
    }

    @Test
    fun parseFallsBackFromObjectToArray() {
        assertTrue(Json.parse("{\"a\":1}") is JsonObject)
        assertTrue(Json.parse("[1]") is JsonArray)
        assertNull(Json.parse("nope"))
        assertNull(Json.parseToObject("[1]"))
        assertNull(Json.parseToArray("{}"))
    }

    @Test
    fun traverseStringFollowsObjectsAndArrays() {
        val json = JsonObject("""{"data":{"list":[{"key":"k"}],"n":1}}""")
        // Int steps index into arrays and String steps look up object keys.
        assertEquals("k", json.traverseString("data", "list", 0, "key"))
        // A path that ends on a number gives null, not "1".
        assertNull(json.traverseString("data", "n"))
        assertNull(json.traverseString("data", "missing", "key"))
        // The String "0" does not index an array.
        assertNull(json.traverseString("data", "list", "0"))
    }

    @Test
    fun coercersRules() {
        assertEquals(true, Coercers.toBoolean("TRUE"))
        // Any string other than "true" in some letter case gives false, not null.
        assertEquals(false, Coercers.toBoolean("yes"))
        assertNull(Coercers.toBoolean(null))
        // A Double loses its fraction (3.9 gives 3), but the text "1.5" gives null.
        assertEquals(3, Coercers.toInt(3.9))
        assertNull(Coercers.toInt("1.5"))
        assertEquals(12L, Coercers.toLong("12"))
        assertEquals(2.5, Coercers.toDouble("2.5")!!, 0.0)
        assertNull(Coercers.toFloat(null))
        assertEquals("7", Coercers.toString(7))
    }
}
