package com.seldenor.parsing.contexts

import com.seldenor.parsing.Context

/**
 * The json object we were parsing was in a list somewhere inside a field
 */
class EmbeddedListContext(parent: Context, val index: Int) : EmbeddedContext(parent) {
    override fun toString(): String {
        return if (parent is EmbeddedFieldContext)
            "${parent.field}.$index in ${parent.parent}"
        else
            "$index in $parent"
    }
}
