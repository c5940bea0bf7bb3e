/*
 * Reports that a required field is absent from the input at the given context.
 */
package com.seldenor.parsing.exceptions

import com.seldenor.parsing.Context
import com.seldenor.parsing.ParsingException

class MissingKeyException(val field: String, context: Context): ParsingException(context){

    override fun errorMessage(): String {
        return "Required field($field) was not found"
    }

}
