package com.seldenor.parsing

/**
 * Parses a map into its corresponding model.
 *
 */
interface ParserInterface<M: WrappedMap, T> {
    /**
     * Returns a WrappedMap for the target wrapped map.
     * If a given map is invalid this should throw.
     */
    fun getMap(map: Map<String, Any?>, context: Context): M

    /**
     * Parses the wrapped map and returns a valid model.
     */
    fun getInstance(map: M): T

    /**
     * Calls getInstance but catches all parsing errors and returns an error object instead of a model.
     */
    fun parse(map: Map<String, Any?>, context: Context): ParseResult<T> {
        // Only ParsingException becomes a Failure, including one thrown by getMap. Any other
        // exception propagates to the caller.
        return try { ParseResult.Success(getInstance(getMap(map, context)))}
        catch (ex: ParsingException) { ParseResult.Failure(ex) }
    }
}
