/*
 * Reports a field that holds a value of the wrong type, naming the expected type and the received
 * type.
 */
package com.seldenor.parsing.exceptions

import com.seldenor.parsing.Context
import com.seldenor.parsing.ParsingException

class WrongTypeException(val field:String, val expected: String, val got: String, context: Context): ParsingException(context) {

    override fun errorMessage(): String {
        return "Field($field) expected type `$expected`, got type $got"
    }
}
