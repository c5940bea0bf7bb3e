package com.seldenor.parsing.contexts

import com.seldenor.parsing.Context

/**
 * Outermost context for input read from a file path.
 */
class FileContext(val path: String) : Context{
    override fun toString(): String {
        return "file://$path"
    }
}
