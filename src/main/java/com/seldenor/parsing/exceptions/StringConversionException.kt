/*
 * Reports a field whose value failed to convert, with the caller's message after the field name.
 */
package com.seldenor.parsing.exceptions

import com.seldenor.parsing.Context
import com.seldenor.parsing.ParsingException

class StringConversionException(val field: String, val msg: String, context: Context): ParsingException(context){

    override fun errorMessage(): String {
        return "Field($field): $msg"
    }
}
