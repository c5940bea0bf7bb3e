package com.seldenor.parsing

import com.seldenor.parsing.contexts.EmbeddedListContext
import com.seldenor.parsing.exceptions.EmbeddedListException

object ParsingUtils {
    /**
     * Returns a parsed model from the given map and parser, and the given context.
     * If an error occurs it throws.
     * @throws ParsingException
     */
    fun <T> parse(map: Map<String, Any?>, parser: ParserInterface<*, T>, context: Context): T {
        val parseResult = parser.parse(map, context)
        // Turns a Failure back into a thrown ParsingException.
        return when (parseResult) {
            is ParseResult.Success -> parseResult.model
            is ParseResult.Failure -> throw parseResult.error
        }
    }

    /**
     * Parses a list of maps into a list of their corresponding parsed models.
     * Accepts an optional callback that's passed an error when a map is invalid.
     */
    fun <T> parseAll(values: List<Map<String, Any?>>, parser: ParserInterface<*, T>, context: Context, errOnFailure: ErrorOnFailure = ErrorOnFailure.defaultNoError) = ArrayList<T>().also {
        values.forEachIndexed { index, map ->
            val itemContext = EmbeddedListContext(context, index)
            try {
                // With ErrorOnFailure.No a failed entry is skipped. The result can then be shorter
                // than values, and result positions no longer match input indexes.
                it.add(parse(map.toMap(), parser, itemContext))
            } catch(e: ParsingException) {
                when(errOnFailure) {
                    is ErrorOnFailure.Yes -> throw EmbeddedListException(e, itemContext)
                    is ErrorOnFailure.No -> errOnFailure.callback(e)
                }
            }
        }
    }

    /**
     * Parses a list of nullable maps into a list of their corresponding parsed models.
     * Accepts an optional callback that's passed an error when a map is invalid.
     */
    fun <T> parseAllNullable(values: List<Map<String, Any?>?>, parser: ParserInterface<*, T>, context: Context, errOnFailure: ErrorOnFailure = ErrorOnFailure.defaultNoError) = ArrayList<T?>().also {
        // Null maps stay as null entries, keeping positions aligned. Failed maps are still dropped
        // under ErrorOnFailure.No.
        values.forEachIndexed { index, map ->
            if (map == null) it.add(null)
            else {
                val itemContext = EmbeddedListContext(context, index)
                try {
                    it.add(parse(map.toMap(), parser, itemContext))
                } catch(e: ParsingException) {
                    when(errOnFailure) {
                        is ErrorOnFailure.Yes -> throw EmbeddedListException(e, itemContext)
                        is ErrorOnFailure.No -> errOnFailure.callback(e)
                    }
                }
            }
        }
    }
}
