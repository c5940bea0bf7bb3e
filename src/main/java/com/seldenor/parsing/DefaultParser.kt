package com.seldenor.parsing

/**
 * Generic map parser that's used for parsing basic data structures.
 *
 */
abstract class DefaultParser<T>: ParserInterface<WrappedMap, T> {
    /**
     * Pairs the raw map with its context so errors raised while reading it can report the
     * location.
     */
    override fun getMap(map: Map<String, Any?>, context: Context) = WrappedMap(map, context)
}
