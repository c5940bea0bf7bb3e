/*
 * Wraps a parsing failure from one list element, adding the field and index in front of the inner
 * error message.
 */
package com.seldenor.parsing.exceptions

import com.seldenor.parsing.Context
import com.seldenor.parsing.ParsingException
import com.seldenor.parsing.contexts.EmbeddedFieldContext
import com.seldenor.parsing.contexts.EmbeddedListContext

class EmbeddedListException(val field: String, val index: Int, val exception: ParsingException, context: Context) : ParsingException(context) {

    /**
     * The field name comes from a field parent; any other parent gives "?", so index 2 reads
     * "field(?.2)".
     */
    constructor(exception: ParsingException, context: EmbeddedListContext) : this(
            (context.parent as? EmbeddedFieldContext)?.field ?: "?",
            context.index,
            exception,
            context
    )

    override fun errorMessage(): String {
        return "Error resolving field($field.$index). ${exception.errorMessage()}"
    }
}
