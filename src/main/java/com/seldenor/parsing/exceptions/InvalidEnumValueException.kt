/*
 * Reports a field whose value is not a valid member of the named enum, and keeps the received
 * value and the context.
 */
package com.seldenor.parsing.exceptions

import com.seldenor.parsing.Context
import com.seldenor.parsing.ParsingException

class InvalidEnumValueException(val field:String, val enumName: String, val got: String, context: Context): ParsingException(context) {

    override fun errorMessage(): String {
        return "Field($field) expected valid `$enumName`, got type $got"
    }
}
