package com.seldenor.parsing.contexts

import com.seldenor.parsing.Context

/**
 * The json we were parsing was embedded somewhere in a field
 */
class EmbeddedFieldContext(parent: Context, val field: String) : EmbeddedContext(parent) {
    override fun toString(): String {
        return "$field in $parent"
    }
}
