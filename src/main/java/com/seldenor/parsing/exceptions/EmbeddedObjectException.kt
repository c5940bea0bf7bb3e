/*
 * Wraps a parsing failure from a nested object field, adding that field name in front of the inner
 * error message.
 */
package com.seldenor.parsing.exceptions

import com.seldenor.parsing.Context
import com.seldenor.parsing.ParsingException

class EmbeddedObjectException(val field: String, val exception: ParsingException, context: Context) : ParsingException(context) {

    override fun errorMessage(): String {
        return "Error resolving field($field). ${exception.errorMessage()}"
    }
}
