/*
 * Exercises WrappedMap and the model parsers on plain maps and lists, the form
 * JsonObject.internalMap gives. One fixed HttpRequestContext labels every error, so messages and
 * contexts can be compared as text. The cases cover a full nested model, exact type checks, a
 * missing key against a null value, error paths through nested objects and lists, skipping bad
 * list entries, exact enum names and converter errors.
 */
package com.seldenor.parsing

import com.seldenor.bryx911.bzc.api.models.scu.ZoneConfig
import com.seldenor.bryx911.bzc.api.models.scu.ZoneLightBehavior
import com.seldenor.bryx911.bzc.scu.Scu
import com.seldenor.parsing.contexts.HttpRequestContext
import com.seldenor.parsing.exceptions.EmbeddedListException
import com.seldenor.parsing.exceptions.EmbeddedObjectException
import com.seldenor.parsing.exceptions.InvalidEnumValueException
import com.seldenor.parsing.exceptions.MissingKeyException
import com.seldenor.parsing.exceptions.StringConversionException
import com.seldenor.parsing.exceptions.WrongTypeException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test

class ParsingTest {
    /**
     * Appears in error contexts as GET and /zone joined by two spaces, as the expected strings
     * show.
     */
    private val context = HttpRequestContext("GET", "/zone")

    /**
     * A valid zone config by default; passing name lets a test break one required field.
     */
    private fun zoneConfig(name: Any? = "Bay") = mapOf(
        "zone" to mapOf("id" to "bay", "name" to name, "units" to listOf("e1"), "audio" to emptyList<String>(),
            "lights" to listOf(mapOf("id" to "l1", "switched" to true)), "lightBehavior" to "smart"),
        "options" to mapOf("units" to listOf(mapOf("id" to "e1", "name" to "Engine 1"))))

    private fun wrapped(vararg pairs: Pair<String, Any?>) = WrappedMap(mapOf(*pairs), context)

    @Test
    fun parserReadsANestedModel() {
        // parse returns a result instead of throwing, so the cast fails the test if parsing
        // failed.
        val config = (ZoneConfig.parser.parse(zoneConfig(), context) as ParseResult.Success).model
        assertEquals("Bay", config.zone.name)
        assertEquals(listOf("e1"), config.zone.units)
        assertEquals(true, config.zone.lights.single().switched)
        assertEquals(ZoneLightBehavior.smart, config.zone.lightBehavior)
        // alertSettings is absent from the map and comes back null, so it is optional.
        assertNull(config.zone.alertSettings)
        assertEquals("Engine 1", config.options.units.single().name)
    }

    @Test
    fun typesMustMatchExactly() {
        // A Long of 5 is not an int: int() throws a type error, while number() accepts it.
        val map = wrapped("n" to 5L, "list" to listOf("a", 1))
        assertEquals("Field(n) expected type `int`, got type java.lang.Long",
            assertThrows(WrongTypeException::class.java) { map.int("n") }.errorMessage())
        assertEquals(5L, map.number("n"))
        // The failing element is named by its index, list.1 for the second item.
        assertEquals("list.1", assertThrows(WrongTypeException::class.java) { map.list("list", String::class) }.field)
    }

    @Test
    fun missingKeyAndNullValueDiffer() {
        val map = wrapped("a" to null)
        assertEquals("Required field(b) was not found", assertThrows(MissingKeyException::class.java) { map.string("b") }.errorMessage())
        // Null under a required key is a type error with type null, not a missing key.
        assertEquals("null", assertThrows(WrongTypeException::class.java) { map.string("a") }.got)
        assertNull(map.optionalString("a"))
        assertNull(map.optionalString("b"))
        // The default covers a null value as well as an absent one.
        assertEquals(true, map.boolean("a", default = true))
    }

    @Test
    fun nestedErrorsNameTheirPlace() {
        // A null name inside zone fails the outer parse, and the inner message is prefixed with
        // the field it sits in.
        val failure = ZoneConfig.parser.parse(zoneConfig(name = null), context) as ParseResult.Failure
        val error = failure.error as EmbeddedObjectException
        assertEquals("Error resolving field(zone). Field(name) expected type `java.lang.String`, got type null", error.errorMessage())
        // The context adds the field path in front of the request.
        assertEquals("zone in GET  /zone", error.context.toString())

        val scu = wrapped("zones" to listOf(mapOf("id" to "a", "name" to "A"), mapOf("name" to "B")))
        // ErrorOnFailure.Yes throws at the first bad element, with its index in the path.
        val listError = assertThrows(EmbeddedListException::class.java) { scu.list("zones", Scu.Zone.parser, ErrorOnFailure.Yes) }
        assertEquals("Error resolving field(zones.1). Required field(id) was not found", listError.errorMessage())
        assertEquals("zones.1 in GET  /zone", listError.context.toString())
    }

    @Test
    fun errorOnFailureNoSkipsAndReports() {
        val errors = ArrayList<ParsingException>()
        val scu = wrapped("zones" to listOf(mapOf("name" to "A"), mapOf("id" to "b", "name" to "B")))
        // ErrorOnFailure.No drops the element that has no id and passes its error to the callback,
        // so only b remains.
        assertEquals(listOf("b"), scu.list("zones", Scu.Zone.parser, ErrorOnFailure.No { errors.add(it) }).map { it.id })
        assertEquals(1, errors.size)
        val nullable = wrapped("zones" to listOf(null, mapOf("id" to "b", "name" to "B")))
        // nullableList keeps null entries in their places.
        assertEquals(listOf(null, "b"), nullable.nullableList("zones", Scu.Zone.parser).map { it?.id })
    }

    @Test
    fun enumsNeedTheExactName() {
        assertEquals(ZoneLightBehavior.dumb, wrapped("b" to "dumb").enum("b", ZoneLightBehavior::class))
        // Enum names are matched case by case, so Dumb is rejected.
        assertThrows(InvalidEnumValueException::class.java) { wrapped("b" to "Dumb").enum("b", ZoneLightBehavior::class) }
        assertNull(wrapped().optionalEnum("b", ZoneLightBehavior::class))
    }

    @Test
    fun convertersKeepTheirOwnParsingErrors() {
        val own = MissingKeyException("x", context)
        val map = wrapped("s" to "text")
        // A ParsingException thrown by the converter passes through as the same object.
        assertSame(own, assertThrows(MissingKeyException::class.java) {
            map.convertString("s", object : StringConverter<Int> { override fun convert(str: String): Int = throw own })
        })
        val wrappedError = assertThrows(StringConversionException::class.java) {
            // Any other exception is wrapped, and the message names the field and the cause's
            // toString.
            map.convertString("s", object : StringConverter<Int> { override fun convert(str: String) = str.toInt() })
        }
        assertEquals("Field(s): java.lang.NumberFormatException: For input string: \"text\"", wrappedError.errorMessage())
    }
}
