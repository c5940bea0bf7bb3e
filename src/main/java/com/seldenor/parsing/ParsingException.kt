package com.seldenor.parsing

/**
 * The base class for exceptions thrown when parsing fails.
 * Classes extending this class are only used for getting a user friendly error message.
 *
 */
abstract class ParsingException(val context: Context): RuntimeException() {
    //override the errorMessage() function to return a message
    abstract fun errorMessage(): String
}
