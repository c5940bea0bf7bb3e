/*
 * Wraps a string-keyed map of loosely typed values and reads typed fields from it, reporting
 * failures as parsing exceptions tied to the `context`. Every accessor goes through `check` or
 * `checkNullable`, which both validate the raw value with `checkType`. Values are then cast, or
 * further processed: list elements are validated one by one, strings are converted or turned into
 * enum constants, and nested maps are handed to a parser under an `EmbeddedFieldContext` named
 * after the field. Required accessors fail when the key is absent or its value is null, while
 * `optional*` accessors return null in both cases. `defaultErrorBehavior` is the shared default
 * for the list-of-objects parsers.
 */
package com.seldenor.parsing

import com.seldenor.parsing.contexts.EmbeddedFieldContext
import com.seldenor.parsing.exceptions.EmbeddedObjectException
import com.seldenor.parsing.exceptions.InvalidEnumValueException
import com.seldenor.parsing.exceptions.MissingKeyException
import com.seldenor.parsing.exceptions.StringConversionException
import com.seldenor.parsing.exceptions.WrongTypeException
import kotlin.reflect.KClass

/** This class is meant for convenience and convention. Prevents bloat of common accessor methods. */
open class WrappedMap(val map: Map<String, Any?>, val context: Context) {

  /**
   * Mutable default passed as `errOnFailure` to the four list-of-objects accessors;
   * `optionalObject` ignores it and defaults to `ErrorOnFailure.Yes` instead.
   */
  var defaultErrorBehavior: ErrorOnFailure = ErrorOnFailure.defaultNoError

  // == boolean ==
  fun boolean(field: String, default: Boolean? = null): Boolean {
    // Reads through `checkNullable`, so a missing key and a null value behave alike: both fall
    // back to `default`. When `default` is also null, this throws `WrongTypeException` rather than
    // `MissingKeyException`.
    return checkNullable(field, Boolean::class.java) as? Boolean
      ?: default
      ?: throw WrongTypeException(field, "Boolean", "null", context)
  }

  // == number ==
  fun number(field: String): Number {
    // Accepts any `Int`, `Long`, `Float` or `Double`, and through `isInstance` any other
    // `java.lang.Number` subclass, returning it without conversion.
    return check(field, Number::class.java) as Number
  }

  fun optionalNumber(field: String): Number? {
    return checkNullable(field, Number::class.java) as? Number
  }

  // == int ==
  fun int(field: String): Int {
    // Matching is by exact boxed type with no widening or narrowing, so a stored `5L` or `5.0`
    // fails here with `WrongTypeException`.
    return check(field, Int::class.java) as Int
  }

  fun optionalInt(field: String): Int? {
    return checkNullable(field, Int::class.java) as Int?
  }

  // == long ==
  fun long(field: String): Long {
    return check(field, Long::class.java) as Long
  }

  fun optionalLong(field: String): Long? {
    return checkNullable(field, Long::class.java) as? Long
  }

  // == double ==
  fun double(field: String): Double {
    return check(field, Double::class.java) as Double
  }

  fun optionalDouble(field: String): Double? {
    return checkNullable(field, Double::class.java) as Double?
  }

  // == float ==
  fun float(field: String): Float {
    return check(field, Float::class.java) as Float
  }

  fun optionalFloat(field: String): Float? {
    return checkNullable(field, Float::class.java) as Float?
  }

  // == string ==
  fun string(field: String): String {
    return check(field, String::class.java) as String
  }

  fun optionalString(field: String): String? {
    return checkNullable(field, String::class.java) as String?
  }

  // == list of items ==
  fun <T : Any> list(field: String, `class`: KClass<T>): List<T> {
    // Element failures are reported with an indexed name, so a bad third element of `tags` is
    // reported as `tags.2`.
    val list = check(field, List::class.java) as List<*>

    return list.mapIndexed { i, it ->
      checkType("$field.$i", `class`.java, it)
      @Suppress("UNCHECKED_CAST")
      it as T
    }
  }

  fun <T : Any> optionalList(field: String, `class`: KClass<T>): List<T>? {
    val list = checkNullable(field, List::class.java) as? List<*> ?: return null

    return list.mapIndexed { i, it ->
      checkType("$field.$i", `class`.java, it)
      @Suppress("UNCHECKED_CAST")
      it as T
    }
  }

  // == list of nullable items ==
  fun <T : Any> nullableList(field: String, `class`: KClass<T>): List<T?> {
    // The list itself must be present and non-null; only its elements may be null.
    val list = check(field, List::class.java) as List<*> /** the difference is this passes nullable=true */

    return list.mapIndexed { i, it ->
      checkType("$field.$i", `class`.java, it, nullable = true)
      @Suppress("UNCHECKED_CAST")
      it as T?
    }
  }

  fun <T : Any> optionalNullableList(field: String, `class`: KClass<T>): List<T?>? {
    val list = checkNullable(field, List::class.java) as? List<*> ?: return null

    return list.mapIndexed { i, it ->
      checkType("$field.$i", `class`.java, it, nullable = true)
      @Suppress("UNCHECKED_CAST")
      it as T?
    }
  }

  // == list of objects ==
  fun <T> list(field: String, parser: ParserInterface<*, T>, errOnFailure: ErrorOnFailure = defaultErrorBehavior): List<T> {
    // Each element must be a map, and this is checked before any parsing starts, so one non-map
    // element throws before the parser runs on any element.
    val list = check(field, List::class.java) as List<*>

    // Nested parses get a context that records this field, so their errors can be located inside
    // the outer map.
    val nestedContext = EmbeddedFieldContext(context, field)

    val maps = list.mapIndexed { i, it ->
      checkType("$field.$i", Map::class.java, it)
      @Suppress("UNCHECKED_CAST")
      it as Map<String, Any?>
    }

    return ParsingUtils.parseAll(maps, parser, nestedContext, errOnFailure)
  }

  fun <T> optionalList(field: String, parser: ParserInterface<*, T>, errOnFailure: ErrorOnFailure = defaultErrorBehavior): List<T>? {
    val list = checkNullable(field, List::class.java) as? List<*> ?: return null

    val nestedContext = EmbeddedFieldContext(context, field)

    val maps = list.mapIndexed { i, it ->
      checkType("$field.$i", Map::class.java, it)
      @Suppress("UNCHECKED_CAST")
      it as Map<String, Any?>
    }

    return ParsingUtils.parseAll(maps, parser, nestedContext, errOnFailure)
  }

  // == list of objects that can be null ==
  fun <T> nullableList(field: String, parser: ParserInterface<*, T>, errOnFailure: ErrorOnFailure = defaultErrorBehavior): List<T?> {
    val list = check(field, List::class.java) as List<*>

    val nestedContext = EmbeddedFieldContext(context, field)

    val maps = list.mapIndexed { i, it ->
      checkType("$field.$i", Map::class.java, it, nullable = true)
      // The safe cast turns null elements into null entries, which `parseAllNullable` receives in
      // place of maps.
      @Suppress("UNCHECKED_CAST")
      it as? Map<String, Any?>
    }

    //need to use a more specialized function here
    return ParsingUtils.parseAllNullable(maps, parser, nestedContext, errOnFailure)
  }

  fun <T> optionalNullableList(field: String, parser: ParserInterface<*, T>, errOnFailure: ErrorOnFailure = defaultErrorBehavior): List<T?>? {
    val list = checkNullable(field, List::class.java) as? List<*> ?: return null

    val nestedContext = EmbeddedFieldContext(context, field)

    val maps = list.mapIndexed { i, it ->
      checkType("$field.$i", Map::class.java, it, nullable = true)
      @Suppress("UNCHECKED_CAST")
      it as? Map<String, Any?>
    }

    //need to use a more specialized function here
    return ParsingUtils.parseAllNullable(maps, parser, nestedContext, errOnFailure)
  }

  // == string from converter ==
  fun <T> convertString(field: String, converter: StringConverter<T>): T {
    // Only a string value reaches the converter; other types fail in `check` first.
    val str = check(field, String::class.java) as String

    return convert(field, str, converter)
  }

  fun <T> optionalConvertString(field: String, converter: StringConverter<T>): T? {
    val str = checkNullable(field, String::class.java) as String? ?: return null

    return convert(field, str, converter)
  }

  // == enum ==
  fun <T : Enum<T>> enum(field: String, enum: KClass<T>): T {
    // Enum names are matched exactly and case-sensitively by `java.lang.Enum.valueOf`, so `"red"`
    // does not match a constant `RED`.
    val enumVal = check(field, String::class.java) as String

    return getEnum(field, enumVal, enum)
  }

  fun <T : Enum<T>> optionalEnum(field: String, enum: KClass<T>): T? {
    val enumVal = checkNullable(field, String::class.java) as String? ?: return null

    return getEnum(field, enumVal, enum)
  }

  fun <T : Enum<T>> listEnum(field: String, enum: KClass<T>): List<T> {
    val list = check(field, List::class.java) as List<*>

    return list.mapIndexed { i, it ->
      checkType("$field.$i", String::class.java, it)
      // A type failure names the element as `field.i`, but a bad enum name is reported under the
      // plain list field name.
      getEnum(field, it as String, enum)
    }
  }

  fun <T : Enum<T>> optionalListEnum(field: String, enum: KClass<T>): List<T>? {
    val list = checkNullable(field, List::class.java) as? List<*> ?: return null

    return list.mapIndexed { i, it ->
      checkType("$field.$i", String::class.java, it)
      getEnum(field, it as String, enum)
    }
  }

  // == map object ==
  fun <T> `object`(field: String, parser: ParserInterface<*, T>): T {
    @Suppress("UNCHECKED_CAST")
    val nestedVal = check(field, Map::class.java) as Map<String, Any?>

    val nestedContext = EmbeddedFieldContext(context, field)

    try {
      // Any `ParsingException` from the nested parser is wrapped in `EmbeddedObjectException` so
      // the error carries the field path down into the map.
      return ParsingUtils.parse(nestedVal, parser, nestedContext)
    } catch (pe: ParsingException) { //embed the parsing exception in order to track deep in the map
      throw EmbeddedObjectException(field, pe, nestedContext)
    }
  }

  fun <T> optionalObject(field: String, parser: ParserInterface<*, T>, errOnFailure: ErrorOnFailure = ErrorOnFailure.Yes): T? {
    @Suppress("UNCHECKED_CAST")
    val nestedVal = checkNullable(field, Map::class.java) as Map<String, Any?>? ?: return null

    val nestedContext = EmbeddedFieldContext(context, field)

    try {
      return ParsingUtils.parse(nestedVal, parser, nestedContext)
    } catch (pe: ParsingException) { //embed the parsing exception in order to track deep in the map
      // With `Yes` the failure is rethrown wrapped, and with `No` the exception goes to the
      // callback and the method falls through to return null.
      when (errOnFailure) {
        is ErrorOnFailure.Yes -> throw EmbeddedObjectException(field, pe, nestedContext)
        is ErrorOnFailure.No -> errOnFailure.callback(pe)
      }
    }

    return null
  }

  // == member of map
  fun map(field: String): Map<String, Any> {
    @Suppress("UNCHECKED_CAST")
    return (check(field, Map::class.java) as Map<String, Any>).toMap()
  }

  fun optionalMap(field: String): Map<String, Any>? {
    @Suppress("UNCHECKED_CAST")
    val m = checkNullable(field, Map::class.java) as Map<String, Any>? ?: return null
    // Copied for the same reason as in `map`; an absent or null field returns null before any
    // copy.
    return m.toMap()
  }

  // == check field ==
  protected fun checkType(name: String, type: Class<*>, v: Any?, nullable: Boolean = false) {
    // Null only passes when explicitly allowed; otherwise null matches no branch below, so it
    // always ends in `WrongTypeException`.
    if (nullable && v == null) {
      return
    }

    var typeMatched = false

    /**
     * This chunk if [if]s are necessary to ensure proper type checking for primitives. Java cannot
     * reflectively check against primitives, only wrapped types. So we need to manually handle the
     * case where type is primitive
     */
    if (type == Boolean::class.java && v is Boolean) {
      typeMatched = true
    }

    // `Int::class.java` is the primitive `int` class, for which `isInstance` is always false, so
    // each primitive type needs its own explicit `is` test.
    if (type == Int::class.java && v is Int) {
      typeMatched = true
    }

    if (type == Double::class.java && v is Double) {
      typeMatched = true
    }

    if (type == Float::class.java && v is Float) {
      typeMatched = true
    }

    if (type == Long::class.java && v is Long) {
      typeMatched = true
    }

    if (type == Number::class.java) {
      if (v is Float || v is Double || v is Int || v is Long) {
        typeMatched = true
      }
    }

    // Covers reference types such as `String`, `List`, `Map` and `java.lang.Number`, including any
    // subclass or implementation of them.
    if (type.isInstance(v)) { //for non primitives
      typeMatched = true
    }

    if (!typeMatched) {
      // On null the reported actual type is the text "null", because `toString()` is called on the
      // null class name.
      throw WrongTypeException(name, type.name, v?.javaClass?.name.toString(), context)
    }
  }

  protected fun checkNullable(field: String, type: Class<*>): Any? {
    // An absent key and a key mapped to null both yield null here, and both pass the nullable type
    // check.
    val v = map.get(field)
    checkType(field, type, v, nullable = true) //this throws

    return v
  }

  protected fun check(field: String, type: Class<*>): Any {
    // The key check comes first so an absent key raises `MissingKeyException`, while a key present
    // with a null value raises `WrongTypeException` below.
    checkName(field) //this throws

    val v = map.get(field)
    checkType(field, type, v) //this throws

    // The `!!` cannot throw, because `checkType` with `nullable = false` has already rejected
    // null.
    return v!!
  }

  private fun checkName(name: String) {
    if (!map.containsKey(name)) {
      throw MissingKeyException(name, context)
    }
  }

  // == utils ==
  private fun <T> convert(field: String, str: String, converter: StringConverter<T>): T {
    try {
      return converter.convert(str)
    } catch (pe: ParsingException) { //it's possible the internal converter threw the proper exception
      // Rethrown unchanged so that a converter's own parsing error is not hidden inside a
      // `StringConversionException`.
      throw pe
    } catch (e: Exception) { //otherwise handle generic error
      // Any other exception is reduced to its `toString()` text and reported against the field.
      throw StringConversionException(field, e.toString(), context)
    }
  }

  private fun <T : Enum<T>> getEnum(field: String, enumVal: String, enum: KClass<T>): T {
    try {
      // `valueOf` throws `IllegalArgumentException` for an unknown name, and that exception is the
      // only one turned into `InvalidEnumValueException` here.
      return java.lang.Enum.valueOf(enum.java, enumVal)
    } catch (e: IllegalArgumentException) {
      throw InvalidEnumValueException(field, enum.qualifiedName.toString(), enumVal, context)
    }
  }

  // == basic ==
  override fun toString(): String {
    // Shows only the wrapped map, without the context or the error behavior.
    return map.toString()
  }
}
